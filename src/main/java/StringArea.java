/**
 * Wraps a single string. Each getLine call returns the next trimmed line, and after the last line
 * one call returns null and rewinds the cursor to the start. Replace returns a copy with every
 * occurrence of src replaced, leaving str unchanged. removeEmptyLines reads through a separate
 * StringArea, so this object's cursor does not move, and returns the non-empty lines each followed
 * by a newline.
 */
public class StringArea {

  String str;
  int pos_getl = 0;

  public StringArea(String s) {
    str = s;
  }

  public String getLine() {
    String rs = "";
    int pos = 0;

    if( pos_getl == -1 ) {
        pos_getl = 0; rs = null;
    } else {
      if( (pos = str.indexOf("\n", pos_getl)) != -1 ) {
        rs = str.substring(pos_getl, pos).trim();
        pos_getl = pos + 1;
      } else {
        rs = str.substring(pos_getl).trim();
        pos_getl = -1;
      }
    }

    return rs;
  }

  public String Replace(String src, String des) {
    int start = 0;
    int pos = 0;
    StringBuffer rs = new StringBuffer(str.length());
    while ((pos = str.indexOf(src, start)) >= 0) {
      rs.append(str.substring(start, pos));
      rs.append(des);
      start = pos + src.length();
    }
    rs.append(str.substring(start));
    return rs.toString();
  }


  public String removeEmptyLines() {
    StringArea sa = new StringArea(str);
    String l, rs="";
    while( (l = sa.getLine()) != null ) {
      if( l.length() > 0 ) {
        rs += l + "\n";
      }
    }
    return rs;
  }


}
