/*
 * Builds a list of MP3 files from the configured source directories, reads each file's ID3 tags,
 * optionally flags files whose name does not fit the tag pattern and groups likely duplicates,
 * then hands the list to MP3ListProcessor. Start launches run on a worker thread, and run calls
 * createList, scannFiles, findDoubles and processList in that order. Each stage needs the element
 * fields the stage before it filled. All state is shared through GlobalData: is_running and
 * is_stopping coordinate the thread with the GUI, and the c_* counters collect the statistics
 * printed at the end.
 */
import de.ueberdosis.mp3info.facades.Wamp;
import de.ueberdosis.mp3info.id3v2.ID3V2Reader;
import de.ueberdosis.mp3info.id3v2.ID3V2Tag;
import de.ueberdosis.util.OutputCtr;

import java.applet.Applet;
import java.applet.AudioClip;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.Date;
import java.util.Vector;

public class MP3List implements Runnable {

  /**
   * Holds MP3Element objects. The same Vector instance is passed to MP3ListProcessor, so the
   * processor sees every status and child group set here.
   */
  Vector list               = new Vector(500);
  GlobalData gl             = null;
  MP3ListProcessor out      = null;
  Thread thread             = null;

  public MP3List (GlobalData gl) {
    this.gl = gl;
    out = new MP3ListProcessor(gl, list);
  }

  /**
   * Acts as a toggle: when no run is active it starts a worker thread, otherwise it only asks the
   * running one to stop.
   */
  public void Start() {
    if(!gl.is_running) {
      if(this.thread!=null && this.thread.isAlive()) {
        // The earlier thread ends at its next check of is_stopping; the new one waits for it.
        gl.is_stopping = true;
        try { this.thread.join(); } catch (InterruptedException e) {}
        this.thread = null;
      }
      this.thread = new Thread(this);
      this.thread.setPriority(Thread.NORM_PRIORITY);
      this.thread.start();
    } else {
        // The stage loops poll is_stopping and return false, so the current run ends without
        // calling processList.
        gl.is_stopping = true;
    }
  }

  public void run() {
    boolean success = false;
    // is_stopping is cleared here rather than in Start, so a stop request left over from the
    // previous run is discarded before any work begins.
    gl.is_running = true;
    gl.is_stopping = false;
    gl.toggleSearchButton();
    gl.c_all_files = 0;
    gl.c_difftag_files = 0;
    gl.c_equal_files = 0;
    gl.c_equal_files_size = 0L;
    gl.c_notag_files = 0;
    gl.putLine("Dateiliste erstellen...");
    if (createList()) {
      gl.appendLine("MP3-Dateien Scannen...");
      if (scannFiles()) {
        success = true;
        if (gl.filter_double) {
          gl.appendLine("doppelte MP3-Dateien suchen...");
          // findDoubles returns false only when stopped, and in that case processList is skipped.
          if (!findDoubles()) {
            success = false;
            gl.appendLine("Fehler bei der Suche nach Doppelten MP3-Dateien !");
          }
        }
        if (gl.outfmt.equalsIgnoreCase("EXE")) {
          gl.appendLine("Dateien bearbeiten (Copy/Delete)...");
        } else {
          gl.appendLine("Datei generieren...");
        }
        if (success) {
          if (out.processList()) {
            gl.appendLine("Fertig !");
            gl.appendLine("Anzahl aller Dateien:      " + gl.c_all_files);
            gl.appendLine("Anzahl Dateien ohne TAG:   " + gl.c_notag_files);
            gl.appendLine("Anzahl Dateien diff TAG:   " + gl.c_difftag_files);
            gl.appendLine("Anzahl doppelter Dateien:  " + gl.c_equal_files + " ( " + (gl.c_equal_files_size / 1024L / 1024L) + " MB)");
          }
        }
      } else {
        gl.appendLine("Fehler beim Scannen der MP3-Dateien !");
      }
    } else {
      gl.appendLine("Fehler beim Lesen eines Verzeichnisses !");
    }
    // Reset on every outcome, so the next Start call launches a fresh run instead of requesting a
    // stop.
    gl.is_running = false;
    gl.toggleSearchButton();
    // Any exception while loading or playing the sound is ignored, so the run always reaches
    // list.clear.
    try {
      URL url = null;
      if (success) {
        url = getClass().getResource("success.wav");
      } else {
        url = getClass().getResource("error.wav");
      }
      AudioClip audio = Applet.newAudioClip(url);
      audio.play();
      audio = null;
    } catch (Exception e) {
    }

    // The list is emptied after every run, so displayFileList and getDirectoryList see nothing
    // afterwards.
    list.clear();
  }

  public Vector getDirectoryList() {
    return list;
  }

  /**
   * Stops at the first directory that fails or on a stop request. Entries with an empty Dir are
   * skipped.
   */
  public boolean createList() {
    list.clear();
    OutputCtr.setLevel(0);
    for (int i = 0; i < gl.srcdir.size(); i++) {
      if( gl.is_stopping ) return false;
      SrcDir dir = (SrcDir) gl.srcdir.elementAt(i);
      if (dir.Dir != null && dir.Dir.length() > 0) {
        if (!createDirectoryList(dir.Dir, dir.Subdir)) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Recurses into subdirectories only when subdir is true. A failing subdirectory is logged and
   * makes the result false, but its siblings are still listed. A path that cannot be listed
   * (listFiles gives null) fails at once.
   */
  private boolean createDirectoryList(String dir, boolean subdir) {
    boolean rc = true;
    File root = new File(dir);
    File[] f_list = root.listFiles();
    if (f_list != null) {
      for (int i = 0; i < f_list.length; i++) {
        if( gl.is_stopping ) return false;
        if (f_list[i].isDirectory() && subdir) {
          if (!createDirectoryList(f_list[i].getAbsolutePath(), subdir)) {
            gl.appendLine("DIR-ERROR: bei Erstellung der Dateiliste: ( " + dir + " )");
            rc = false;
          }
        } else {
          // The ".mp3" test runs on the whole lowercased absolute path, not only on the extension.
          // For example, "/a/x.mp3s/track.txt" is accepted because a directory name contains
          // ".mp3".
          if (f_list[i].isFile() && f_list[i].getAbsolutePath().toLowerCase().indexOf(".mp3") != -1) {
            MP3Element el = new MP3Element(f_list[i].getAbsolutePath());
            list.addElement(el);
          }
        }
      }
    } else {
      gl.appendLine("DIR-ERROR: kein gültiges Directory " + dir);
      rc = false;
    }
    return rc;
  }

  /**
   * Read errors are only logged and the loop goes on, so the method returns false only on a stop
   * request. The progress maximum is the size before missing files are removed.
   */
  public boolean scannFiles() {
    Date start = new Date();
    gl.setProgressMax(list.size());
    for (int i = 0; i < list.size(); i++) {
      if( gl.is_stopping ) return false;
      MP3Element el = (MP3Element) list.elementAt(i);
      try {
        readFile(el);
      } catch (Exception ex) {
        gl.appendLine("READ-ERROR: " + el.absFileName);
      }
      // readFile drops a file that no longer exists, so the next file now stands at i.
      if (i < list.size() && list.elementAt(i) != el) i--;
      long running_time = (new Date().getTime() - start.getTime());
      gl.setProgress(i + 1, running_time);
    }
    // Resets the progress display once the loop finishes.
    gl.setProgress(0, 0L);
    return true;
  }

  /**
   * Fills FileName, Size, the tag fields and Status for one element and updates the counters. If
   * the file no longer exists, the element is removed from list instead.
   */
  private void readFile(MP3Element el) throws Exception {
    File file = new File(el.absFileName);
    if (file.isFile()) {

      el.FileName = file.getName();
      el.Size = file.length();
      // The finally block closes the file even when a tag reader throws. The exception then
      // reaches scannFiles.
      RandomAccessFile rd_file = new RandomAccessFile(el.absFileName, "r");
      try {
        ID3V2Reader v2reader = new ID3V2Reader(rd_file, 0L);
        ID3V1Reader v1reader = new ID3V1Reader();

        ID3V2Tag v2tag;
        if ((v2tag = v2reader.getV2Tag()) != null) {
          Wamp wamp = new Wamp(v2tag);
          el.Title = wamp.getTitle().trim();
          el.Artist = wamp.getArtist().trim();
          el.Album = wamp.getAlbum().trim();
          el.Version = 2;
          wamp = null;
          v2tag = null;
        }
        // ID3v1 is read only when the v2 tag leaves one of the selected fields empty. NO_TAG marks
        // files still empty after that.
        if (isEmptyTag(el.Title, el.Artist, el.Album)) {
          // A readable v1 tag overwrites all three fields, including any that v2 had already
          // filled, and sets Version to 1.
          if (v1reader.readID3V1Tag(rd_file, gl.enctagtyp)) {
            el.Title = v1reader.getTitle().trim();
            el.Artist = v1reader.getArtist().trim();
            el.Album = v1reader.getAlbum().trim();
            el.Version = 1;
          }
          if (isEmptyTag(el.Title, el.Artist, el.Album)) {
            el.Status = MP3Element.NO_TAG;
            gl.c_notag_files++;
          }
        }
        v2reader = null;
        v1reader = null;
      } finally {
        rd_file.close();
      }

      // Filtercheck: TAG - Dateiname
      if (gl.filter_difftag && el.Status == MP3Element.EMPTY) {
        String fn_cmp = gl.match_fn_fmt;
        fn_cmp = Replace(fn_cmp, "%TITLE%", el.Title);
        fn_cmp = Replace(fn_cmp, "%ARTIST%", el.Artist);
        fn_cmp = Replace(fn_cmp, "%ALBUM%", el.Album);
        fn_cmp += ".mp3";
        if (!isEqualString(el.FileName, fn_cmp, gl.match_difftag_perc, gl.match_difftag_numb, gl.match_difftag_bracket)) {
          el.Status = MP3Element.DIFF_TAG;
          gl.c_difftag_files++;
        }
      }

      // Counts only files that were found on disk.
      gl.c_all_files++;

    } else { // Datei nicht gefunden
      // Removing the element shifts later entries down by one. scannFiles steps back so that it
      // does not skip the next one.
      list.remove(el);
    }
  }

  /**
   * Compares every candidate with every other entry, so the cost grows with the square of the list
   * size. The stop check sits in the inner loop so that a long search can be cancelled.
   */
  private boolean findDoubles() {
    Date start = new Date();

    // kopie der MP3LIST erstellen für den Cross Compare
    Vector cmp_list = (Vector) (list.clone());

    gl.setProgressMax(list.size());
    for (int i = 0; i < list.size(); i++) {

      MP3Element e_top = (MP3Element) list.elementAt(i);
      // Only EMPTY entries start a search, plus NO_TAG entries when filename matching is on.
      // Entries already grouped as DOUBLE or DOUBLE_TOP are skipped.
      if (e_top.Status == MP3Element.EMPTY || (gl.match_fn && e_top.Status == MP3Element.NO_TAG)) {
        // The inner loop keeps going after a match, so one e_top can collect several partners in
        // the same pass.
        for (int k = 0; k < cmp_list.size(); k++) {
          if( gl.is_stopping ) return false;
          MP3Element e_cmp = (MP3Element) cmp_list.elementAt(k);

          // A partner already marked DOUBLE or DOUBLE_TOP never matches, so a file joins at most
          // one group. A tag match takes a NO_TAG partner only with match_cross; a filename match
          // takes EMPTY or NO_TAG.
          if (e_top != e_cmp
              && (
                  (
                      (e_cmp.Status == MP3Element.EMPTY 
                       || 
                       ( e_cmp.Status==MP3Element.NO_TAG && gl.match_cross )
                      ) 
                      && isEqualTAG(e_top, e_cmp)
                  ) 
                  || 
                  (
                      (e_cmp.Status == MP3Element.EMPTY || e_cmp.Status == MP3Element.NO_TAG) 
                      && isEqualFileName(e_top.FileName, e_cmp.FileName)
                  ) 
              ) ) {
            // Doppelte Datei gefunden
            gl.c_equal_files++;
            // The larger file stays as the kept file (DOUBLE_TOP) and the smaller one becomes its
            // child (DOUBLE). Only the smaller size is added to c_equal_files_size. On equal
            // sizes e_top is kept.
            if (e_top.Size >= e_cmp.Size) {
              gl.c_equal_files_size += e_cmp.Size;
              e_top.Status = MP3Element.DOUBLE_TOP;
              e_cmp.Status = MP3Element.DOUBLE;
              e_top.addChildElement(e_cmp);

            } else {
              gl.c_equal_files_size += e_top.Size;
              e_cmp.Status = MP3Element.DOUBLE_TOP;
              e_top.Status = MP3Element.DOUBLE;
              // e_top's existing group is passed to e_cmp through transmitChildElements before
              // e_top itself becomes e_cmp's child.
              e_top.transmitChildElements(e_cmp);
              e_cmp.addChildElement(e_top);

              // From here on the larger file is the reference, so later matches in this inner loop
              // are attached to it and compared against its tags and name.
              e_top = e_cmp;
            }
          }
        }
      }
      long running_time = (new Date().getTime() - start.getTime());
      gl.setProgress(i + 1, running_time);
    }
    gl.setProgress(0, 0L);
    return true;
  }

  /**
   * Compares the enabled fields in the order title, artist, album and stops at the first mismatch.
   * If no field is enabled, the tag comparison does not count and only the cross check can
   * succeed.
   */
  private boolean isEqualTAG(MP3Element e1, MP3Element e2) {
    boolean isequaltag = true;
    boolean compare = false;
    // Tag Compare
    if (gl.match_title && isequaltag) {
      isequaltag = isEqualString(e1.Title, e2.Title, gl.match_title_perc, gl.match_title_numb, gl.match_title_bracket);
      compare = true;
    }
    if (gl.match_artist && isequaltag) {
      isequaltag = isEqualString(e1.Artist, e2.Artist, gl.match_artist_perc, gl.match_artist_numb, gl.match_artist_bracket);
      compare = true;
    }
    if (gl.match_album && isequaltag) {
      isequaltag = isEqualString(e1.Album, e2.Album, gl.match_album_perc, gl.match_album_numb, gl.match_album_bracket);
      compare = true;
    }
    if (compare && isequaltag) {
      return true;
    }

    // TAG wurde nicht geprüft oder war ungleich
    // Cross Compare Tag / Filename
    boolean isequalcross1 = true; // TAG von e2 im Dateinamen von e1
    boolean isequalcross2 = true; // TAG von e1 im Dateinamen von e2
    boolean crosscompare = false;

    // Direction 1 looks for e2's tag values in e1's file name, and direction 2 does the reverse. A
    // direction drops out at its first missing field, and the match holds if either direction
    // survives every enabled field.
    if (gl.match_cross) {
      String fn1 = e1.FileName;
      String fn2 = e2.FileName;
      // Titel check
      if (gl.match_title) {
        if (isequalcross1 && existsInFilename(e2.Title, fn1, gl.match_title_numb, gl.match_title_bracket)) {
          isequalcross1 = true;
        } else {
          isequalcross1 = false;
        }
        if (isequalcross2 && existsInFilename(e1.Title, fn2, gl.match_title_numb, gl.match_title_bracket)) {
          isequalcross2 = true;
        } else {
          isequalcross2 = false;
        }
        crosscompare = true;
      }
      // Artist check
      if (gl.match_artist && (isequalcross1 || isequalcross2)) {
        if (isequalcross1 && existsInFilename(e2.Artist, fn1, gl.match_artist_numb, gl.match_artist_bracket)) {
          isequalcross1 = true;
        } else {
          isequalcross1 = false;
        }
        if (isequalcross2 && existsInFilename(e1.Artist, fn2, gl.match_artist_numb, gl.match_artist_bracket)) {
          isequalcross2 = true;
        } else {
          isequalcross2 = false;
        }
        crosscompare = true;
      }
      // Album check
      if (gl.match_album && (isequalcross1 || isequalcross2)) {
        if (isequalcross1 && existsInFilename(e2.Album, fn1, gl.match_album_numb, gl.match_album_bracket)) {
          isequalcross1 = true;
        } else {
          isequalcross1 = false;
        }
        if (isequalcross2 && existsInFilename(e1.Album, fn2, gl.match_album_numb, gl.match_album_bracket)) {
          isequalcross2 = true;
        } else {
          isequalcross2 = false;
        }
        crosscompare = true;
      }
    }

    if (crosscompare && (isequalcross1 || isequalcross2)) {
      return true;
    }

    return false;
  }

  private boolean isEqualFileName(String s1, String s2) {
    if (gl.match_fn && isEqualString(s1, s2, gl.match_fn_perc, gl.match_fn_numb, gl.match_fn_bracket)) {
      return true;
    }
    return false;
  }

  /**
   * Normalizes both strings, takes the shorter one as s_min, and checks whether its first len_ness
   * characters occur anywhere in the longer one. Example: "Hello World" becomes "helloworld" (10)
   * and "Hello" becomes "hello" (5). At 50 percent, len_ness is round(10*50/100)=5 and "hello"
   * occurs in "helloworld", so the result is true. At 80 percent, len_ness is 8, which is more
   * than 5, so the result is false.
   */
  private boolean isEqualString(String s1, String s2, int percent, boolean number, boolean bracket) {
    String s_min = removeWrongChars(s1.trim().toLowerCase(), number, bracket);
    String s_max = removeWrongChars(s2.trim().toLowerCase(), number, bracket);

    // Two fields that are empty after cleaning never count as equal, so missing tags do not make
    // files duplicates.
    if (s_min.length() == 0 && s_max.length() == 0) return false;

    if (s_min.length() > s_max.length()) {
      String s_tmp = s_min;
      s_min = s_max;
      s_max = s_tmp;
    }

    int len_ness = (int)Math.round( s_max.length() * percent / 100.0 );
    // ID3v1-Felder sind auf 30 Zeichen begrenzt
    if( s_min.length()==30 ) {
        len_ness = 30;
    }

    // A len_ness of zero (for example a percentage of 0) always gives false.
    if( len_ness > 0 && len_ness <= s_min.length() ) {
        s_min = s_min.substring(0, len_ness);
        if (s_max.indexOf(s_min) != -1) {
        return true;
        }
    }
    return false;
  }

  /**
   * Accepts the value only as a whole word: the characters just before and after the match must
   * not be a lowercase letter or a digit. Only the first occurrence is checked. Example: "love" in
   * "glove.mp3" matches at 1, but the preceding 'g' rejects it.
   */
  private boolean existsInFilename(String s, String fn, boolean number, boolean bracket) {
    s = removeWrongCharsKeepSpaces(s.trim().toLowerCase(), number, bracket);
    fn = fn.trim().toLowerCase();
    int p;
    if( s.length() > 0 ) {
      if ( (p = fn.indexOf(s)) > -1) {
        if (fn.length() > (s.length() + p)) {
          char c = fn.charAt(p + s.length());
          if ( (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) {
            return false;
          }
        }
        if ( (p - 1) >= 0) {
          char c = fn.charAt(p - 1);
          if ( (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) {
            return false;
          }
        }
        return true;
      }
    }
    return false;
  }

  /**
   * With bracket false, text between '(' and the next ')' is dropped, and nesting is not counted.
   * Only ASCII letters are kept, and digits only when numbers is true. Example: "song (live) 2"
   * with numbers false gives "song".
   */
  private String removeWrongChars(String s, boolean numbers, boolean bracket) {
    String sr = "";
    boolean open_bracket = false;
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '(' && !bracket) {
        open_bracket = true;
      } else if (c == ')' && !bracket) {
        open_bracket = false;
      } else {
        if (!open_bracket && (( c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9' && numbers))) {
          sr += ("" + c);
        }
      }
    }
    return sr;
  }

  /**
   * Same filtering as removeWrongChars, but spaces are kept so that multi-word values can still be
   * found as phrases in a file name.
   */
  private String removeWrongCharsKeepSpaces(String s, boolean numbers, boolean bracket) {
    String sr = "";
    boolean open_bracket = false;
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '(' && !bracket) {
        open_bracket = true;
      } else if (c == ')' && !bracket) {
        open_bracket = false;
      } else {
        if (!open_bracket && ( c == ' ' || ( c >= 'A' && c <= 'Z' ) || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9' && numbers))) {
          sr += ("" + c);
        }
      }
    }
    return sr;
  }

  /**
   * True when any enabled field is empty. With no field enabled it is always false, so no file
   * becomes NO_TAG.
   */
  private boolean isEmptyTag(String title, String artist, String album) {
    boolean rc = false;
    if (gl.match_title && title.length() == 0) {
      rc = true;
    }
    if (gl.match_artist && artist.length() == 0) {
      rc = true;
    }
    if (gl.match_album && album.length() == 0) {
      rc = true;
    }
    return rc;
  }

  /**
   * Replaces every occurrence of from. Each new search starts one character after the previous
   * match start, in the string as already changed.
   */
  private static String Replace(String s, String from, String to) {
    int i = -1;
    while ( ( i = s.indexOf( from, i + 1 ) ) != -1) {
      s = s.substring(0, i) + to + s.substring(i + from.length() );
    }
    return s;
  }

  /**
   * A status of 0 prints every entry, and any positive value prints only the entries with that
   * status.
   */
  public void displayFileList( int status ) {
    for (int i = 0; i < list.size(); i++) {
      MP3Element el = (MP3Element) list.elementAt(i);
      if( (status > 0 && status == el.Status) || status == 0 ) {
        gl.appendLine("- STATUS: " + el.Status + " / ID " + el.ID + " SIZE: " + el.Size + " FILE: " + el.absFileName + " - TITLE: " + el.Title + " - ARTIST: " + el.Artist);
      }
    }
  }

}
