/**
 * Holds one trimmed source path; subdirectories are scanned only when the flag is "1".
 */
public class SrcDir {
  String Dir = "";
  boolean Subdir = true;

  SrcDir( String Dir, String Subdir ) {
    this.Dir = Dir.trim();
    this.Subdir = Subdir.equalsIgnoreCase("1");
  }
}
