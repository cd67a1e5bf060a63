/*
 * Loads settings from the ini file named in GlobalData, applies command-line pairs on top, and
 * writes the current settings back on request. Both readers pass name/value pairs to setParam,
 * which matches names ignoring case and stores values straight into GlobalData. Lines starting
 * with # are collected in buffer while reading and written first when saving. readInitialisation
 * must therefore run before writeInitialisation to keep them. buffer is never cleared, so a second
 * read collects them a second time.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.StringTokenizer;

//-------------------------------------------------------------------------
/**
* Lesen und Schreiben der initialisierung {@link Initializer}
* 
*/
public class Initializer {
	GlobalData gl;
	String buffer = "";
	/**
	 * Falls back to CRLF only when the line.separator property is missing.
	 */
	String CRLF = System.getProperty("line.separator","\r\n");
	
	//-----------------------------------------------------------------------------------
	public Initializer(GlobalData gl) {
		this.gl = gl;
	}
	
	//-----------------------------------------------------------------------------------
	public boolean setParameterInitialisation(String[] all_param) {
		// Only arguments starting with - are names; the argument after each name is its value, and
		// any other argument is skipped. Example: -OUTPUT_FILE "x.bat" sets outfn to x.bat.
		boolean rc = false;
		try {
			String param = "";
			String value = "";
			for (int i=0; i<all_param.length; i++) {
				if (all_param[i].startsWith("-")) {
					param = all_param[i].substring(1);
					// Consuming the value here stops it from being read as a name even if it
					// starts with -. A final name with no value throws, so false is returned, with
					// the earlier pairs already applied.
					i++;
					value = all_param[i];
					if (value.startsWith("\"") && value.endsWith("\"")) {
						value = value.substring(1,value.length()-1);	
					}
					setParam(param,value);
				} 
			}
			rc = true;
		} catch (Exception ex) {
			gl.appendLine("ERROR: " + ex);
		}
		return rc;
	}

	//-----------------------------------------------------------------------------------
	public boolean readInitialisation() {
		boolean rc = false;

		BufferedReader fin = null;
		int p;
		
		// Needed because SRC_DIR lines append; without it a second read would repeat every
		// directory.
		gl.srcdir.clear();
		
		try {
		fin = new BufferedReader(new FileReader(gl.inifn));
		String line;
		while((line = fin.readLine())!=null) {
			if (line.startsWith("#")) {
				buffer += line + CRLF;
				continue;
			}
			// Split at the first =, so a value may itself contain =. The name is not trimmed, so a
			// space before = makes it unknown and it is ignored. Lines without = are dropped.
			if ((p = line.indexOf("="))!=-1)  {
				String param = line.substring(0,p);
				String value = line.substring(p+1);
				setParam(param,value);
			}
		}
		fin.close();

		rc = true;
		} catch (Exception ex) {
			gl.appendLine("ERROR: " + ex);
			// fin is still null when the file could not be opened; the exception from close is
			// swallowed.
			try {
				fin.close();
			} catch (Exception ex2) {}
		}
		
		return rc;
	}

	//-----------------------------------------------------------------------------------
	private void setParam(String param, String value) {
		// Unknown names are ignored. Flags are true only for the value 1. Text settings keep their
		// old value when the value is empty; the emptiness check comes before trimming, so a value
		// of only spaces stores "".
		if (param.equalsIgnoreCase("DOS_COPY")) {
			gl.doscopy = value.equalsIgnoreCase("1");
		} else if (param.equalsIgnoreCase("DOS_DELETE")) {
			gl.dosdelete = value.equalsIgnoreCase("1");
		} else if (param.equalsIgnoreCase("M3U_DOUBLE")) {
			gl.m3udouble = value.equalsIgnoreCase("1");
		} else if (param.equalsIgnoreCase("EXTERN_APPL_M3U")) {
			if (value.length()>0) {
				gl.extapplm3u = value.trim();
			} 
			} else if (param.equalsIgnoreCase("EXTERN_APPL_BAT")) {
				if (value.length()>0) {
				gl.extapplbat = value.trim();
			} 
		} else if (param.equalsIgnoreCase("EXTERN_APPL_LOG")) {
			if (value.length()>0) {
				gl.extappllog = value.trim();
			} 
		} else if (param.equalsIgnoreCase("ENCODE_TAG_TYP")) {
			if (value.length()>0) {
				gl.enctagtyp = value.trim();
			}
		} else if (param.equalsIgnoreCase("ENCODE_FILE_TYP")) {
			if (value.length()>0) {
				gl.encfiletyp = value.trim();
			}
		} else if (param.equalsIgnoreCase("OUTPUT_TYP")) {
			if (value.length()>0) {
				gl.outfmt = value.trim();
			} 
		} else if (param.equalsIgnoreCase("OUTPUT_FILE")) {
			if (value.length()>0) {
				gl.outfn = value.trim();
			} 
		} else if (param.equalsIgnoreCase("DOUBLE_DIR")) {
			if (value.length()>0) {
				gl.doubledir = value.trim();
			} 
		} else if (param.equalsIgnoreCase("NO_TAG_DIR")) {
			if (value.length()>0) {
				gl.notagdir = value.trim();
			} 
		} else if (param.equalsIgnoreCase("DIFF_TAG_DIR")) {
			if (value.length()>0) {
				gl.difftagdir = value.trim();
			} 
		} else if (param.equalsIgnoreCase("SRC_DIR")) {
			if (value.length()>0) {
				// Value form is directory;flag, the same order writeInitialisation writes.
				String[] sa = Split(value);
				SrcDir dir  = new SrcDir(sa[0],sa[1]);
				gl.srcdir.addElement(dir);
			} 
		} else if (param.equalsIgnoreCase("MATCH_TITLE")) {
			if (value.length()>0) {
				// Example: 1;98;NUMBERS;IGNORE_BRACKETS gives true, 98, true, false. With fewer
				// than four parts the missing ones are null and the access throws, so
				// readInitialisation stops at that line and returns false. Fields set before the
				// failing part keep their new values.
				String[] sa = Split(value);
				gl.match_title = sa[0].equalsIgnoreCase("1");
				gl.match_title_perc = Integer.parseInt(sa[1]);
				gl.match_title_numb = sa[2].equalsIgnoreCase("NUMBERS");
				gl.match_title_bracket = sa[3].equalsIgnoreCase("BRACKETS");
			} 
		} else if (param.equalsIgnoreCase("MATCH_ARTIST")) {
			if (value.length()>0) {
				String[] sa = Split(value);
				gl.match_artist = sa[0].equalsIgnoreCase("1");
				gl.match_artist_perc = Integer.parseInt(sa[1]);
				gl.match_artist_numb = sa[2].equalsIgnoreCase("NUMBERS");
				gl.match_artist_bracket = sa[3].equalsIgnoreCase("BRACKETS");
			} 
		} else if (param.equalsIgnoreCase("MATCH_ALBUM")) {
			if (value.length()>0) {
				String[] sa = Split(value);
				gl.match_album = sa[0].equalsIgnoreCase("1");
				gl.match_album_perc = Integer.parseInt(sa[1]);
				gl.match_album_numb = sa[2].equalsIgnoreCase("NUMBERS");
				gl.match_album_bracket = sa[3].equalsIgnoreCase("BRACKETS");
			} 
		} else if (param.equalsIgnoreCase("MATCH_FILENAME")) {
			if (value.length()>0) {
				String[] sa = Split(value);
				gl.match_fn = sa[0].equalsIgnoreCase("1");
				gl.match_fn_perc = Integer.parseInt(sa[1]);
				gl.match_fn_numb = sa[2].equalsIgnoreCase("NUMBERS");
				gl.match_fn_bracket = sa[3].equalsIgnoreCase("BRACKETS");
			} 
		} else if (param.equalsIgnoreCase("MATCH_DIFF_TAG")) {
			if (value.length()>0) {
				String[] sa = Split(value);
				// This key has no enabled flag, so its parts start at the percentage.
				gl.match_difftag_perc = Integer.parseInt(sa[0]);
				gl.match_difftag_numb = sa[1].equalsIgnoreCase("NUMBERS");
				gl.match_difftag_bracket = sa[2].equalsIgnoreCase("BRACKETS");
			} 
		} else if (param.equalsIgnoreCase("FILTER_DIFF_TAG")) {
			gl.filter_difftag = value.equalsIgnoreCase("1");
		} else if (param.equalsIgnoreCase("FILTER_NO_TAG")) {
			gl.filter_notag = value.equalsIgnoreCase("1");
		} else if (param.equalsIgnoreCase("FILTER_DOUBLE")) {
			gl.filter_double = value.equalsIgnoreCase("1");
		} else if (param.equalsIgnoreCase("MATCH_FILENAME_FORMAT")) {
			if (value.length()>0) {
				gl.match_fn_fmt = value.trim();
			} 
		} else if (param.equalsIgnoreCase("MATCH_CROSS")) {
			gl.match_cross = value.equalsIgnoreCase("1");
		}
	}
		
	//-----------------------------------------------------------------------------------
	public boolean writeInitialisation() {
		boolean rc = false;
		
		BufferedWriter fou = null;
		
		try {
		// FileWriter replaces the whole file, so any key not written below is lost. The comment
		// block is followed by an empty line, which a later read discards.
		fou = new BufferedWriter(new FileWriter(gl.inifn));
		fou.write(buffer + CRLF);
		fou.write("DOS_COPY=" + decode(gl.doscopy) + CRLF);
		fou.write("DOS_DELETE=" + decode(gl.dosdelete) + CRLF);
		fou.write("M3U_DOUBLE=" + decode(gl.m3udouble) + CRLF);
		fou.write("EXTERN_APPL_M3U=" + gl.extapplm3u + CRLF);
		fou.write("EXTERN_APPL_BAT=" + gl.extapplbat + CRLF);
		fou.write("EXTERN_APPL_LOG=" + gl.extappllog + CRLF);
		fou.write("ENCODE_TAG_TYP=" + gl.enctagtyp + CRLF);
		fou.write("ENCODE_FILE_TYP=" + gl.encfiletyp + CRLF);
		fou.write("OUTPUT_TYP=" + gl.outfmt + CRLF);
		fou.write("OUTPUT_FILE=" + gl.outfn + CRLF);
		fou.write("DOUBLE_DIR=" + gl.doubledir + CRLF);
		fou.write("NO_TAG_DIR=" + gl.notagdir + CRLF);
		fou.write("DIFF_TAG_DIR=" + gl.difftagdir + CRLF);
		for (int i=0; i<gl.srcdir.size(); i++) {
			SrcDir dir = (SrcDir)gl.srcdir.elementAt(i);
			fou.write("SRC_DIR=" + dir.Dir + ";" + decode(dir.Subdir) + CRLF); 
		}
		fou.write("MATCH_TITLE=" + decode(gl.match_title) + ";" + gl.match_title_perc + ";" + decode_number(gl.match_title_numb) + ";" + decode_bracket(gl.match_title_bracket) + CRLF); 
		fou.write("MATCH_ARTIST=" + decode(gl.match_artist) + ";" + gl.match_artist_perc + ";" + decode_number(gl.match_artist_numb) + ";" + decode_bracket(gl.match_artist_bracket) + CRLF); 
		fou.write("MATCH_ALBUM=" + decode(gl.match_album) + ";" + gl.match_album_perc + ";" + decode_number(gl.match_album_numb) + ";" + decode_bracket(gl.match_album_bracket) + CRLF); 
		fou.write("MATCH_FILENAME=" + decode(gl.match_fn) + ";" + gl.match_fn_perc + ";" + decode_number(gl.match_fn_numb) + ";" + decode_bracket(gl.match_fn_bracket) + CRLF); 
		fou.write("MATCH_DIFF_TAG=" + gl.match_difftag_perc + ";" + decode_number(gl.match_difftag_numb) + ";" + decode_bracket(gl.match_difftag_bracket) + CRLF);
		fou.write("FILTER_DIFF_TAG=" + decode(gl.filter_difftag) + CRLF);
		fou.write("FILTER_NO_TAG=" + decode(gl.filter_notag) + CRLF);
		fou.write("FILTER_DOUBLE=" + decode(gl.filter_double) + CRLF);
		fou.write("MATCH_FILENAME_FORMAT=" + gl.match_fn_fmt + CRLF);
		fou.write("MATCH_CROSS=" + decode(gl.match_cross) + CRLF);
		fou.close();
		
		rc = true;
		} catch (Exception ex) {
			gl.appendLine("ERROR: " + ex);
			try {
				fou.close();
			} catch (Exception ex2) {}
		}
		return rc;
	}
	
	//-----------------------------------------------------------------------------------
	private String[] Split(String s) {
		int i = 0;
		// Holds five parts; a sixth non-empty part throws, and missing parts stay null.
		// StringTokenizer skips empty tokens, so "1;;98" yields two parts, not three.
		String[] rs = new String[5];
		StringTokenizer tok = new StringTokenizer(s,";");
		while(tok.hasMoreElements()) {
			rs[i] = (String) tok.nextElement();
			rs[i] = rs[i].trim();
			i++;
		}
		return rs;
	}
	
	//-----------------------------------------------------------------------------------
	private String decode(boolean b) {
		if (b) {
			return "1";
		} else {
			return "0";
		}
	}
	
	//-----------------------------------------------------------------------------------
	private String decode_number(boolean b) {
		if (b) {
			return "NUMBERS";
		} else {
			// Any value other than NUMBERS reads back as false, so this spelling still
			// round-trips.
			return "IGNORE_NUBMERS";
		}
	}
	
	//-----------------------------------------------------------------------------------
	private String decode_bracket(boolean b) {
		if (b) {
			return "BRACKETS";
		} else {
			return "IGNORE_BRACKETS";
		}
	}


}
