/*
 * Turns the scanned MP3 list into one of three outputs, chosen by gl.outfmt: a Windows batch
 * script that copies, moves or deletes the flagged files, an M3U playlist of them, or a log of the
 * same file operations carried out directly. processList opens the shared writer fou, writes a
 * header for the format, and walks list. It hands each element to a per-format writer according to
 * its Status and the matching filter flag, then writes a footer and closes fou. Every writer
 * appends to fou, so they can only run between the open and the close in processList. Most writers
 * catch their own errors and report them through gl.appendLine, so one bad element does not end
 * the run.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.util.Vector;

public class MP3ListProcessor {
 
  /**
   * Source of every setting read here (format, target directories, filter and action flags,
   * counters) and the sink for error lines through appendLine.
   */
  GlobalData   gl;                          // Aktuelle globale Parameter
  /**
   * Raw Vector of MP3Element. Only elements whose Status is NO_TAG, DIFF_TAG or DOUBLE_TOP produce
   * output, and a DOUBLE_TOP element carries its duplicates as children reached through getChilds.
   */
  Vector       list;                        // Alle MP3-Informationen
  /**
   * Opened anew by every processList call and shared by all writer methods; none of them opens or
   * checks it itself.
   */
  OutputStreamWriter fou;                   // Ausgabe-File
  /**
   * Joins directory and file name in EXE mode; falls back to a backslash when the property is
   * missing.
   */
  String       PATH_SEP = System.getProperty("file.separator", "\\");
  /**
   * Ends every line written in all three formats, so the output follows the running platform's
   * line separator rather than the format.
   */
  String       CRLF = System.getProperty("line.separator", "\r\n");
  
  
  /**
   * Only stores the references; gl and list are read when processList runs, so changes made to
   * them before then are seen.
   */
  MP3ListProcessor(GlobalData gl, Vector list) {
    this.gl   = gl;
    this.list = list;
  }
  
  /**
   * Returns true when the output was finished, and false when gl.is_stopping was seen in a loop or
   * an exception reached the catch below. Stopping closes fou with whatever was written so far, so
   * a partial script or log without a footer stays on disk. An outfmt other than BAT, M3U or EXE
   * writes nothing and still returns true, leaving an empty output file.
   */
  public boolean processList() {
    try {
      // FileOutputStream replaces an existing output file. encfiletyp is used as a charset name,
      // and an unknown name throws here and ends in the catch with false.
      fou = new OutputStreamWriter(new FileOutputStream(gl.outfn), gl.encfiletyp);
      if (gl.outfmt.equalsIgnoreCase("BAT")) {
        writeBatchHeader();
        // BAT comments start with rem, so the settings block does nothing when the script runs.
        writeParams("rem");
        for (int i=0; i<list.size(); i++) {
          // Stop bei Bedarf
          if (gl.is_stopping) {
            fou.close();
            return false;
          }
          // The stop flag is checked before each element, so a stop takes effect between elements
          // and never inside one writer.
          MP3Element e = (MP3Element)list.elementAt(i);
          // NO_TAG goes to the no-tag writer, DIFF_TAG to the different-tag writer and DOUBLE_TOP
          // to the duplicate writer; any other status writes nothing.
          if (e.Status == MP3Element.NO_TAG) {
            if (gl.filter_notag) writeBatchNoTAG(e);
          }
          else if (e.Status == MP3Element.DIFF_TAG) {
            if (gl.filter_difftag) writeBatchDifferentTAG(e);
          }
          else if (e.Status == MP3Element.DOUBLE_TOP) {
            if (gl.filter_double) writeBatchDoubleFile(e);
          }
        }
        writeBatchFooter();
      }
      else if (gl.outfmt.equalsIgnoreCase("M3U")) {
        writeM3UHeader();
        for (int i=0; i<list.size(); i++) {
          // Stop bei Bedarf
          if (gl.is_stopping) {
            fou.close();
            return false;
          }
          MP3Element e = (MP3Element)list.elementAt(i);
          if (e.Status == MP3Element.NO_TAG) {
            if (gl.filter_notag) writeM3UNoTAG(e);
          }
          else if (e.Status == MP3Element.DIFF_TAG) {
            if (gl.filter_difftag) writeM3UDifferentTAG(e);
          }
          else if (e.Status == MP3Element.DOUBLE_TOP) {
            if (gl.filter_double) writeM3UDoubleFile(e);
          }
        }
        // M3U has no footer, so this branch closes and returns here instead of falling through to
        // the shared close below.
        fou.close();
        return true;
      }
      else if (gl.outfmt.equalsIgnoreCase("EXE")) {
        writeLogHeader();
        writeParams("#");
        for (int i=0; i<list.size(); i++) {
          // Stop bei Bedarf
          if (gl.is_stopping) {
            fou.close();
            return false;
          }
          MP3Element e = (MP3Element)list.elementAt(i);
          if (e.Status == MP3Element.NO_TAG) {
            if (gl.filter_notag) executeNoTAG(e);
          }
          else if (e.Status == MP3Element.DIFF_TAG) {
            if (gl.filter_difftag) executeDifferentTAG(e);
          }
          else if (e.Status == MP3Element.DOUBLE_TOP) {
            if (gl.filter_double) executeDoubleFile(e);
          }
        }
        writeLogFooter();
      }
      // Shared close for BAT, EXE and an unknown format.
      fou.close();
      return true;
    }
    catch (Exception e) {
      gl.appendLine("OUTPUT-ERROR: "+e);
      // If opening the file failed, fou is null or still the writer of an earlier call; any error
      // from closing it is swallowed so the method still returns false.
      try { fou.close(); } catch (Exception ex) {}
      return false;
    }
  }
  
  /**
   * Declared to throw, but every write error is caught and logged here, so a failing parameter
   * block never stops processList. The comment prefix makes each line inert in the target format.
   */
  private void writeParams(String comment) throws Exception {
    try {
      // Kopiere Parameter in Ausgabe-Datei (als Kommentar)
      fou.write(comment+" params DOS_COPY              = " + gl.doscopy + CRLF );
      fou.write(comment+" params DOS_DELETE            = " + gl.dosdelete + CRLF );
      fou.write(comment+" params ENCODE_TAG_TYP        = " + gl.enctagtyp + CRLF );
      fou.write(comment+" params ENCODE_FILE_TYP       = " + gl.encfiletyp + CRLF );
      fou.write(comment+" params OUTPUT_TYP            = " + gl.outfmt + CRLF );
      fou.write(comment+" params OUTPUT_FILE           = " + gl.outfn + CRLF );
      fou.write(comment+" params DOUBLE_DIR            = " + gl.doubledir + CRLF );
      fou.write(comment+" params NO_TAG_DIR            = " + gl.notagdir + CRLF );
      fou.write(comment+" params DIFF_TAG_DIR          = " + gl.difftagdir + CRLF );
      fou.write(comment+" params FILTER_DIFF_TAG       = " + gl.filter_difftag + CRLF ); 
      fou.write(comment+" params FILTER_NO_TAG         = " + gl.filter_notag + CRLF ); 
      fou.write(comment+" params FILTER_DOUBLE         = " + gl.filter_double + CRLF ); 
      fou.write(comment+" params MATCH_TITLE           = " + gl.match_title + ", " + gl.match_title_perc + "%, Numbers " + gl.match_title_numb + ", Brackets "+gl.match_title_bracket + CRLF ); 
      fou.write(comment+" params MATCH_ARTIST          = " + gl.match_artist + ", " + gl.match_artist_perc + "%, Numbers " + gl.match_artist_numb + ", Brackets "+gl.match_artist_bracket + CRLF ); 
      fou.write(comment+" params MATCH_ALBUM           = " + gl.match_album + ", " + gl.match_album_perc + "%, Numbers " + gl.match_album_numb + ", Brackets "+gl.match_album_bracket + CRLF ); 
      fou.write(comment+" params MATCH_FILENAME        = " + gl.match_fn + ", " + gl.match_fn_perc +"%, Numbers " + gl.match_fn_numb + ", Brackets "+gl.match_fn_bracket + CRLF ); 
      fou.write(comment+" params MATCH_DIFF_TAG        = " + gl.filter_difftag + ", " + gl.match_difftag_perc + "%, Numbers " + gl.match_difftag_numb + ", Brackets "+gl.match_difftag_bracket + CRLF ); 
      fou.write(comment+" params MATCH_FILENAME_FORMAT = " + gl.match_fn_fmt + CRLF ); 
      fou.write(comment+" params MATCH_CROSS           = " + gl.match_cross + CRLF ); 
      // Quellverzeichnisse anfügen
      String dir_param = "";
      for (int i=0; i<gl.srcdir.size(); i++) {
        SrcDir dir = (SrcDir)gl.srcdir.elementAt(i);
        if (i>0) dir_param += ", ";
        dir_param += dir.Dir+" / SUB: "+dir.Subdir;
      }
      // The two line ends leave an empty line between the settings and the element blocks.
      fou.write(comment+" params SRC_DIR               = " + dir_param+CRLF+CRLF  ); 
    }
    catch (Exception ex) {
      gl.appendLine("OUTPUT-ERROR: "+ex);
    }
  }
  
  /**
   * Schreibe Kopf als *.bat-Datei
   */
  private void writeBatchHeader() {
    try {
      fou.write(    "@echo off"    + CRLF );
      fou.write(    "echo -------------------------------------------------------------------------------"    + CRLF );
      fou.write(    "echo  DoupleMP3Finder - Service by www.mp3service.example                           " + CRLF );
      fou.write(    "echo -------------------------------------------------------------------------------"    + CRLF );
      // The found system directory is appended to PATH so the external attrib command resolves. On
      // a non-Windows system, or when no such directory exists, nothing is added.
      String sys_path = getSystemPath();
      if (sys_path!= null && sys_path.length() > 0) {
        fou.write(  "set path=%path%;"+sys_path+""    + CRLF );
      }
      // Each enabled filter defines a quoted directory variable and creates the directory when it
      // is absent. writeBatchFooter clears the same variables, so both methods must test the same
      // flags.
      if (gl.filter_double) {
        fou.write(  "echo doppelte MP3 Dateien werden kopiert bzw. gelöscht..." + CRLF );
        fou.write(  "set doubletagdir=\""+gl.doubledir+"\""  + CRLF );
        fou.write(  "if not exist \"%doubletagdir%\" md \"%doubletagdir%\""  + CRLF );
        fou.write(  "rem attrib \"%doubledir%\\*.*\" -r -h -s /s"  + CRLF );
      }
      if (gl.filter_notag) {
        fou.write(  "set notagdir=\""+gl.notagdir+"\""  + CRLF );
        fou.write(  "if not exist \"%notagdir%\" md \"%notagdir%\""  + CRLF );
        fou.write(  "rem attrib \"%notagdir%\\*.*\" -r -h -s /s"  + CRLF );
      }
      if (gl.filter_difftag) {
        fou.write(  "set difftagdir=\""+gl.difftagdir+"\""  + CRLF );
        // Verzeichnis neu anlegen
        fou.write(  "if not exist \"%difftagdir%\" md \"%difftagdir%\""  + CRLF );
        fou.write(  "rem attrib \"%difftagdir%\\*.*\" -r -h -s /s"  + CRLF );
      }
    }
    catch (Exception ex) {
      gl.appendLine("OUTPUT-ERROR: "+ex);
    }
  }
  
  
  /**
   * Emits rem lines that describe the file, then the action lines. doscopy together with dosdelete
   * becomes a single move; either flag alone gives just a copy or just a del; with neither set,
   * only the attrib line is written.
   */
  private void writeBatchNoTAG(MP3Element e) {
    try {
      // Schreibe Dateiname
      fou.write(    "rem *** NOTAG *** Kein ID3-TAG vorhanden ! Datei : "+batchComment(e.absFileName)  + CRLF );
      if (gl.match_title) {
        fou.write(  "rem *** NOTAG *** Title  "+batchComment(e.Title)  + CRLF );
      }
      if (gl.match_artist) {
        fou.write(  "rem *** NOTAG *** Artist "+batchComment(e.Artist)  + CRLF );
      }
      if (gl.match_album) {
        fou.write(  "rem *** NOTAG *** Album  "+batchComment(e.Album)  + CRLF );
      }
      // The path is written inside double quotes, so batchArg removes any quotes from it and
      // doubles % signs so cmd does not read variables in it.
      String fn = batchArg(e.absFileName);
      // Clearing hidden and read-only first lets the later copy, move or del reach the file.
      fou.write(    "attrib \""+fn+"\" -H -R"  + CRLF );
      if (gl.doscopy && gl.dosdelete) {
        fou.write(  "move \""+fn+"\" \""+gl.notagdir+"\" > nul"  + CRLF );
      }
      else {
        if (gl.doscopy) {
          fou.write(  "copy \""+fn+"\" \""+gl.notagdir+"\" > nul"  + CRLF );
        }
        if (gl.dosdelete) {
          fou.write(  "del \""+fn+"\" > nul"  + CRLF );
        }
      }
    }
    catch (Exception ex) {
      gl.appendLine("OUTPUT-ERROR: "+ex);
    }
  }
  
  /**
   * Writes one block per duplicate group. e1, the top element, is labelled 1 and each child i gets
   * i+2, so a group with two children shows 1, 2 and 3. Sizes appear as Size/1024, for example
   * 5,242,880 bytes as 5120 KByte. The top file gets action lines only when gl.m3udouble is set;
   * children always get them.
   */
  private void writeBatchDoubleFile(MP3Element e1) {
    try {
      // Schreibe Originaldatei in die Ausgabe-Datei
      fou.write(    "rem *** BEST *** Datei  1 "+batchComment(e1.absFileName)+" ["+e1.Size/1024+" KByte]" + CRLF );
      if (gl.match_title) {
        fou.write(  "rem *** BEST *** Title  1 "+batchComment(e1.Title) + CRLF );
      }
      if (gl.match_artist) {
        fou.write(  "rem *** BEST *** Artist 1 "+batchComment(e1.Artist)  + CRLF );
      }
      if (gl.match_album) {
        fou.write(  "rem *** BEST *** Album  1 "+batchComment(e1.Album)  + CRLF );
      }
      if (gl.m3udouble) {
        String fn1 = batchArg(e1.absFileName);
        fou.write(  "attrib \""+fn1+"\" -H -R"  + CRLF );
        if (gl.doscopy && gl.dosdelete) {
          fou.write(  "move \""+fn1+"\" \""+gl.doubledir+"\" > nul"  + CRLF );
        }
        else {
          if (gl.doscopy) {
            fou.write(  "copy \""+fn1+"\" \""+gl.doubledir+"\" > nul"  + CRLF );
          }
          if (gl.dosdelete) {
            fou.write(  "del \""+fn1+"\" > nul"  + CRLF );
          }
        }
      }
      Vector list = e1.getChilds();
      for (int i=0; i<list.size(); i++) {
        MP3Element e2 = (MP3Element)list.elementAt(i);
        fou.write(    "rem *** BAD ***  Datei "+(i+2)+" "+batchComment(e2.absFileName)+" ["+e2.Size/1024+" KByte]"+ CRLF );
        if (gl.match_title) {
          fou.write(  "rem *** BAD ***  Title  "+(i+2)+" "+batchComment(e2.Title) + CRLF );
        }
        if (gl.match_artist) {
          fou.write(  "rem *** BAD ***  Artist "+(i+2)+" "+batchComment(e2.Artist)  + CRLF );
        }
        if (gl.match_album) {
          fou.write(  "rem *** BAD ***  Album  "+(i+2)+" "+batchComment(e2.Album)  + CRLF );
        }
        String fn2 = batchArg(e2.absFileName);
        fou.write(    "attrib \""+fn2+"\" -H -R"  + CRLF );
        if (gl.doscopy && gl.dosdelete) {
          fou.write(  "move \""+fn2+"\" \""+gl.doubledir+"\" > nul"  + CRLF );
        }
        else {
          if (gl.doscopy) {
            fou.write(  "copy \""+fn2+"\" \""+gl.doubledir+"\" > nul"  + CRLF );
          }
          if (gl.dosdelete) {
            fou.write(  "del \""+fn2+"\" > nul"  + CRLF );
          }
        }
      }
      // The blank line separates this group's block from the next one.
      fou.write("" + CRLF );
    }
    catch (Exception ex) {
      gl.appendLine("OUTPUT-ERROR: "+ex);
    }
  }
  
  
  /**
   * Unlike the no-tag block, Title, Artist and Album are written whatever the match flags say.
   */
  private void writeBatchDifferentTAG(MP3Element e) {
    try {
      fou.write(    "rem *** DIFF *** TAG-Info weicht vom Dateinamen ab! Datei : '"+batchComment(e.absFileName)  + CRLF );
      fou.write(    "rem *** DIFF *** Title  "+batchComment(e.Title)  + CRLF );
      fou.write(    "rem *** DIFF *** Artist "+batchComment(e.Artist)  + CRLF );
      fou.write(    "rem *** DIFF *** Album  "+batchComment(e.Album)  + CRLF );
      String fn = batchArg(e.absFileName);
      fou.write(    "attrib \""+fn+"\" -H -R"  + CRLF );
      if (gl.doscopy && gl.dosdelete) {
        fou.write(  "move \""+fn+"\" \""+gl.difftagdir+"\" > nul"  + CRLF );
      }
      else {
        if (gl.doscopy) {
          fou.write(  "copy \""+fn+"\" \""+gl.difftagdir+"\" > nul"  + CRLF );
        }
        if (gl.dosdelete) {
          fou.write(  "del \""+fn+"\" > nul"  + CRLF );
        }
      }
    }
    catch (Exception ex) {
      gl.appendLine("OUTPUT-ERROR: "+ex);
    }
  }
  
  
  /**
   * Keeps a value on one script line: a CR or LF inside it would end the rem and make the rest run
   * as a command. Returns null for null, which string concatenation prints as "null".
   */
  private String batchComment(String s) {
    if (s == null) return null;
    return s.replace('\r', ' ').replace('\n', ' ');
  }
  
  /**
   * Builds on batchComment. Quotes are dropped so the value cannot close the surrounding quotes,
   * and each % becomes %%, which cmd reads back as one %; "Hits 100%.mp3" is written as "Hits
   * 100%%.mp3".
   */
  private String batchArg(String s) {
    if (s == null) return null;
    return batchComment(s).replace("\"", "").replace("%", "%%");
  }
  
  /**
   * Prints the counters from gl, then unsets the directory variables from writeBatchHeader under
   * the same filter flags. The size divides the byte count by 1024 twice, so 3,145,728 bytes is
   * reported as 3 MB.
   */
  private void writeBatchFooter() {
    try {
      fou.write("" + CRLF );
      fou.write("echo Anzahl aller Dateien:    " + gl.c_all_files + CRLF );
      fou.write("echo Anzahl Dateien ohne TAG: " + gl.c_notag_files + CRLF );
      fou.write("echo Anzahl Dateien diff TAG: " + gl.c_difftag_files + CRLF );
      fou.write("echo Anzahl gleicher Dateien: " + gl.c_equal_files + CRLF );
      fou.write("echo Speicherplatz:           " + (gl.c_equal_files_size/1024/1024) + " MB" + CRLF );
      fou.write("" + CRLF );
      if (gl.filter_double) {
        fou.write("set doubletagdir=" + CRLF );
      }
      if (gl.filter_notag) {
        fou.write("set notagdir=" + CRLF );
      }
      if (gl.filter_difftag) {
        fou.write("set difftagdir=" + CRLF );
      }
      fou.write("echo kopieren beendet!" + CRLF );
      fou.write("echo on" + CRLF );
      // pause waits for a key, so the counts stay readable before the window closes.
      fou.write("@pause" + CRLF );
    }
    catch (Exception ex) {
      gl.appendLine("OUTPUT-ERROR: "+ex);
    }
  }
  
  
  /**
   * The #EXTM3U line marks an extended playlist, which lets each entry carry an #EXTINF line
   * before its path.
   */
  private void writeM3UHeader() {
    try {
      fou.write("#EXTM3U" + CRLF );
    }
    catch (Exception ex) {
      gl.appendLine("OUTPUT-ERROR: "+ex);
    }
  }
  
  /**
   * In M3U mode files are only listed; no copy, move or delete happens, and the path is written as
   * is.
   */
  private void writeM3UNoTAG(MP3Element e) {
    try {
      fou.write("#EXTINF:  *** NOTAG *** " + CRLF + e.absFileName + CRLF );
    }
    catch (Exception ex) {
      gl.appendLine("OUTPUT-ERROR: "+ex);
    }
  }
  
  
  /**
   * The BEST entry appears only with gl.m3udouble, as in the batch writer. Every child follows as
   * BAD with "Artist - Title", where a null field prints as "null".
   */
  private void writeM3UDoubleFile(MP3Element e1) {
    try {
      if (gl.m3udouble) {
        fou.write(    "#EXTINF: "+e1.Artist+" - "+e1.Title+" *** BEST *** " + CRLF + e1.absFileName + CRLF );
      }
      Vector list = e1.getChilds();
      for (int i=0; i<list.size(); i++) {
        MP3Element e2 = (MP3Element)list.elementAt(i);
        fou.write("#EXTINF: "+e2.Artist+" - "+e2.Title+" *** BAD *** " + CRLF + e2.absFileName + CRLF );
      }
    }
    catch (Exception ex) {
      gl.appendLine("OUTPUT-ERROR: "+ex);
    }
  }
  
  
  private void writeM3UDifferentTAG(MP3Element e) {
    try {
      fou.write("#EXTINF: "+e.Artist+" - "+e.Title+" *** DIFF *** " + CRLF + e.absFileName + CRLF );
    }
    catch (Exception ex) {
      gl.appendLine("OUTPUT-ERROR: "+ex);
    }
  }
  
  
  
  
  /**
   * Public, unlike the other writers, but it still needs the writer that processList opened.
   */
  public void writeLogHeader() {
    try {
      fou.write(    "" + CRLF );
      fou.write(    "# -------------------------------------------------------------------------------"    + CRLF );
      fou.write(    "#  DoupleMP3Finder - Logdatei - Service by www.mp3service.example                " + CRLF );
      fou.write(    "# -------------------------------------------------------------------------------"    + CRLF );
      fou.write(    "#" + CRLF );
    }
    catch (Exception ex) {
      gl.appendLine("OUTPUT-ERROR: "+ex);
    }
  }
  
  /**
   * Creates the no-tag directory when absent, with a single mkdir level. It writes a log line for
   * each step before doing it, and any exception ends this element and is logged through gl.
   */
  private void executeNoTAG(MP3Element e) {
    try {
      File dir = new File(gl.notagdir);
      if (!dir.exists()) dir.mkdir();
      if (gl.doscopy && gl.dosdelete) {
        // The target is the target directory plus the bare file name. A copy replaces a file of the
        // same name there; a move takes a free name (getTargetFile).
        String des = getTargetFile(gl.notagdir, e.FileName);
        fou.write(  "# NO-TAG-MOVE   : "+e.absFileName+"  >> NACH >>  "+des + CRLF );
        moveFile(e.absFileName, des);
      }
      else {
        if (gl.doscopy) {
          fou.write("# NO-TAG-COPY   : "+e.absFileName+"  >> NACH >>  "+gl.notagdir+PATH_SEP+e.FileName + CRLF );
          copyFile(e.absFileName, gl.notagdir+PATH_SEP+e.FileName);
        }
        // Reached here only without doscopy, so the source is removed and no copy is kept.
        if (gl.dosdelete) {
          fou.write("# NO-TAG-DELETE : "+e.absFileName + CRLF );
          deleteFile(e.absFileName);
        }
      }
    }
    catch (Exception ex) {
      gl.appendLine("OUTPUT-ERROR: "+ex);
    }
  }
  
  
  /**
   * Acts on the top element only when gl.m3udouble is set, then on each child. Because all steps
   * share one try, an error on the top file skips that group's children, which are then neither
   * copied nor moved.
   */
  private void executeDoubleFile(MP3Element e) {
    try {
      File dir = new File(gl.doubledir);
      if (!dir.exists()) dir.mkdir();
      if (gl.m3udouble) {
        if (gl.doscopy && gl.dosdelete) {
          String des = getTargetFile(gl.doubledir, e.FileName);
          fou.write(  "# DOUBLE-MOVE   : "+e.absFileName+"  >> NACH >>  "+des + CRLF );
          moveFile(e.absFileName, des);
        }
        else {
          if (gl.doscopy) {
            fou.write("# DOUBLE-COPY   : "+e.absFileName+"  >> NACH >>  "+gl.doubledir+PATH_SEP+e.FileName + CRLF );
            copyFile(e.absFileName, gl.doubledir+PATH_SEP+e.FileName);
          }
          if (gl.dosdelete) {
            fou.write("# DOUBLE-DELETE : "+e.absFileName + CRLF );
            deleteFile(e.absFileName);
          }
        }
      }
      Vector list = e.getChilds();
      for (int i=0; i<list.size(); i++) {
        MP3Element e2 = (MP3Element)list.elementAt(i);
        if (gl.doscopy && gl.dosdelete) {
          // Moves go through getTargetFile, so song.mp3 coming from three folders lands as
          // song.mp3, 2_song.mp3 and 3_song.mp3.
          String des = getTargetFile(gl.doubledir, e2.FileName);
          fou.write(  "# DOUBLE-MOVE   : "+e2.absFileName+"  >> NACH >>  "+des + CRLF );
          moveFile(e2.absFileName, des);
        }
        else {
          if (gl.doscopy) {
            fou.write("# DOUBLE-COPY   : "+e2.absFileName+"  >> NACH >>  "+gl.doubledir+PATH_SEP+e2.FileName + CRLF );
            copyFile(e2.absFileName,  gl.doubledir+PATH_SEP+e2.FileName);
          }
          if (gl.dosdelete) {
            fou.write("# DOUBLE-DELETE : "+e2.absFileName + CRLF );
            deleteFile(e2.absFileName);
          }
        }
      }
    }
    catch (Exception ex) {
      gl.appendLine("OUTPUT-ERROR: "+ex);
    }
  }
  
  
  /**
   * Same copy, move and delete rules as executeNoTAG, aimed at difftagdir.
   */
  private void executeDifferentTAG(MP3Element e) {
    try {
      File dir = new File(gl.difftagdir);
      if (!dir.exists()) dir.mkdir();
      if (gl.doscopy && gl.dosdelete) {
        String des = getTargetFile(gl.difftagdir, e.FileName);
        fou.write(  "# DIFF-MOVE   : "+e.absFileName+"  >> NACH >>  "+des + CRLF );
        moveFile(e.absFileName, des);
      }
      else {
        if (gl.doscopy) {
          fou.write("# DIFF-COPY   : "+e.absFileName+"  >> NACH >>  "+gl.difftagdir+PATH_SEP+e.FileName + CRLF );
          copyFile(e.absFileName, gl.difftagdir+PATH_SEP+e.FileName);
        }
        if (gl.dosdelete) {
          fou.write("# DIFF-DELETE : "+e.absFileName + CRLF );
          deleteFile(e.absFileName);
        }
      }
    }
    catch (Exception ex) {
      gl.appendLine("OUTPUT-ERROR: "+ex);
    }
  }
  
  /**
   * Same counters as writeBatchFooter, written as # lines; the log has no directory variables to
   * clear.
   */
  private void writeLogFooter() {
    try {
      fou.write("" + CRLF );
      fou.write("# Anzahl aller Dateien:    " + gl.c_all_files + CRLF );
      fou.write("# Anzahl Dateien ohne TAG: " + gl.c_notag_files + CRLF );
      fou.write("# Anzahl Dateien diff TAG: " + gl.c_difftag_files + CRLF );
      fou.write("# Anzahl gleicher Dateien: " + gl.c_equal_files + CRLF );
      fou.write("# Speicherplatz:           " + (gl.c_equal_files_size/1024/1024) + " MB" + CRLF );
    }
    catch (Exception ex) {
      gl.appendLine("OUTPUT-ERROR: "+ex);
    }
  }
  
  
  /**
   * Checks the windows\system32 directory on drives c: to f: in that order and returns the first
   * one gl.existDir accepts. Returns null on other systems or when none exists, which
   * writeBatchHeader treats as nothing to add.
   */
  private String getSystemPath() {
    String sys_name = System.getProperty("os.name").toLowerCase();
    String dir = null;
    if (sys_name.indexOf("windows") != -1) {
      dir = "c:\\windows\\system32";
      if (!gl.existDir(dir)) {
        dir = "d:\\windows\\system32";
        if (!gl.existDir(dir)) {
          dir = "e:\\windows\\system32";
          if (!gl.existDir(dir)) {
            dir = "f:\\windows\\system32";
            if (!gl.existDir(dir)) {
              dir = null;
            }
          }
        }
      }
    }
    return dir;
  }
  
  
  /**
   * Copies in 4096-byte blocks, and each write takes only the len bytes just read. A 9192-byte
   * file thus goes as 4096, 4096 and 1000 bytes with no padding.
   */
  private void copyFile(String fn_src, String fn_des) throws Exception {
    File f = new File(fn_des);
    // A relative target is resolved against the working directory; an existing file is
    // overwritten. Both streams are closed, also after an error.
    try (FileInputStream in = new FileInputStream ( fn_src );
         FileOutputStream out = new FileOutputStream( f.getAbsoluteFile() )) {
      byte [] buf = new byte [ 4096 ];
      int len;
      while ( (len = in.read(buf)) > 0 ) {
        out.write(buf, 0, len);
      }
    }
  }
  
  /**
   * The file name in dir; a name that is taken there gets a number in front ("2_name.mp3"), so
   * files moved there do not replace one another.
   */
  private String getTargetFile(String dir, String fn) {
    // des starts as the plain name, and each taken candidate is replaced by the next numbered one,
    // so the loop ends at the first free name.
    String des = dir+PATH_SEP+fn;
    for (int i=2; new File(des).exists(); i++) {
      des = dir+PATH_SEP+i+"_"+fn;
    }
    return des;
  }
  
  /**
   * Files.move throws rather than replace an existing target, so callers pass a name from
   * getTargetFile that was free when checked.
   */
  private void moveFile(String fn_src, String fn_des) throws Exception {
    File f = new File(fn_src);
    File f2= new File(fn_des);
    // Moves across drives too, and throws when the file could not be moved.
    Files.move(f.toPath(), f2.toPath());
  }
  
  /**
   * File.delete signals failure only by returning false, so a failed delete raises no exception
   * and leaves no error line.
   */
  private void deleteFile(String fn) throws Exception {
    File f = new File(fn);
    f.delete();
  }
  
}
