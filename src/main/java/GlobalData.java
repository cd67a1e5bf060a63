/*
 * Holds the settings and counters that Initializer fills and the search code reads, and sends
 * status text, progress and button labels either to a MainFrame or, when none was given, to
 * standard output. Every output method checks mframe on each call, so the same object serves both
 * the console run and the window. Initializer writes the fields directly, first from the ini file
 * and then from the command line. It also reads them back to save them.
 */
import java.io.File;
import java.util.Vector;

//-------------------------------------------------------------------------
/**
 * Globale Daten
 */

public class GlobalData {
    public GlobalData() {
    }

    public GlobalData(MainFrame mf) {
        mframe = mf;
    }

    /**
     * Null in the console run; putLine and appendLine then print, and the other UI methods do
     * nothing.
     */
    MainFrame mframe = null;
    boolean is_running = false;
    boolean is_stopping = false;

    /**
     * Set from the DOS_COPY, DOS_DELETE and M3U_DOUBLE keys, where only the value 1 gives true.
     */
    boolean doscopy = true;
    boolean dosdelete = true;
    boolean m3udouble = false;

    int c_all_files = 0;
    int c_equal_files = 0;
    long c_equal_files_size = 0;
    int c_notag_files = 0;
    int c_difftag_files = 0;

    /**
     * enctagtyp is the charset name ID3V1Reader passes to new String when it decodes tag bytes.
     */
    String enctagtyp = "Cp1252";
    String encfiletyp = "Cp1252";
    String outfmt = "BAT";
    String outfn = "DoubleMP3Finder.bat";
    /**
     * Relative name, so Initializer reads and writes it in the working directory.
     */
    String inifn = "DoubleMP3Finder.ini";
    String extapplm3u = "";
    String extapplbat = "";
    String extappllog = "";
    String doubledir = "";
    String notagdir = "";
    String difftagdir = "";

    /**
     * Raw Vector of SrcDir entries; readInitialisation clears it, and each SRC_DIR line adds one.
     */
    Vector srcdir = new Vector(10);

    /**
     * Each match group is set from one semicolon-separated key in the order flag, percent,
     * NUMBERS, BRACKETS; the difftag group has no flag.
     */
    int match_title_perc = 98;
    boolean match_title = true;
    boolean match_title_numb = true;
    boolean match_title_bracket = false;

    int match_artist_perc = 98;
    boolean match_artist = true;
    boolean match_artist_numb = false;
    boolean match_artist_bracket = false;

    int match_album_perc = 90;
    boolean match_album = false;
    boolean match_album_numb = false;
    boolean match_album_bracket = false;

    int match_fn_perc = 95;
    boolean match_fn = false;
    boolean match_fn_numb = true;
    boolean match_fn_bracket = false;

    boolean match_cross = false;

    int match_difftag_perc = 100;
    boolean match_difftag_numb = false;
    boolean match_difftag_bracket = false;

    boolean filter_notag = false;
    boolean filter_difftag = false;
    boolean filter_double = true;

    String match_fn_fmt = "%ARTIST% - %TITLE%";


    //-----------------------------------------------------------------------------------
    public void putLine(String s) {
        // In the window setText replaces the whole status area, while appendLine adds to it; on
        // the console both print one line.
        if (mframe == null) {
            System.out.println(s);
        } else {
            mframe.ta_status.setText(s + "\n");
        }
    }

    //-----------------------------------------------------------------------------------
    public void appendLine(String s) {
        if (mframe == null) {
            System.out.println(s);
        } else {
            mframe.ta_status.append(s + "\n");
        }
    }

    //-----------------------------------------------------------------------------------
    public void toggleSearchButton() {
        if (mframe != null) {
            if (is_running) {
                mframe.bu_next.setText("abbrechen");
            } else {
                mframe.bu_next.setText("suchen");
            }
        }
    }

    //-----------------------------------------------------------------------------------
    public void setProgressMax(int max) {
        if (mframe != null) {
            mframe.progbar.setMaximum(max);
        }
    }

    //-----------------------------------------------------------------------------------
    public void setProgress(int count, long running_time) {
        if (mframe != null) {
            mframe.progbar.setValue(count);

            // Skipped at zero to avoid dividing by zero. Example: 30000 ms after 10 of 100 files
            // gives 30000/10 = 3000, times 90 = 270000, divided by 1000 = 270.
            if (count > 0) {
                int max = mframe.progbar.getMaximum();
                // estimated remaining seconds, computed in whole numbers
                double ending_time = running_time / count * (max - count) / 1000L;

                String output_time;
                // Above a minute the value is shown in whole minutes, truncated, so 270 s shows as
                // "4 min" and 119 s as "1 min".
                if (ending_time > 60) {
                    output_time = ((int) (ending_time / 60)) + " min";
                } else {
                    output_time = ((int) ending_time) + " s";
                }
                mframe.tf_endtime.setText("noch " + output_time);
            }
        }
    }

    //-----------------------------------------------------------------------------------
    public boolean existDir(String dir) {
        // True for any existing path, whether file or directory.
        File f = new File(dir);
        return f.exists();
    }

    //-----------------------------------------------------------------------------------
}
