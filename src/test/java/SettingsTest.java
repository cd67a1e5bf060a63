/*
 * Tests Initializer on its own: reading an ini file into GlobalData, writing it back and reading
 * that again, the errors for a missing file or a bad number, and console arguments applied over
 * ini values. ini writes the given text to test.ini in the test's folder and returns that file.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 10 and 11: the ini file and the console arguments.
 */
class SettingsTest {

    static final String NL = System.lineSeparator();

    @TempDir
    File tmp;

    File ini(String text) throws Exception {
        File f = new File(tmp, "test.ini");
        try (Writer w = new FileWriter(f)) {
            w.write(text);
        }
        return f;
    }

    @Test
    void job10_iniIsReadAndWrittenBackWithItsCommentLines() throws Exception {
        // The ini has two comment lines, two SRC_DIR lines, MATCH_DIFF_TAG without the on switch,
        // values with spaces and %FILE%, and an unknown key that doesn't fail the read.
        File f = ini("# Kommentar eins\nOUTPUT_TYP=M3U\n# Kommentar zwei\nSRC_DIR=/a;0\nSRC_DIR=/b;1\n"
            + "MATCH_TITLE=0;77;IGNORE_NUMBERS;BRACKETS\nMATCH_DIFF_TAG=88;NUMBERS;IGNORE_BRACKETS\n"
            + "MATCH_FILENAME_FORMAT=%TITLE% = %ALBUM%\nDOS_DELETE=0\nEXTERN_APPL_M3U=player %FILE%\nunknown=1\n");
        GlobalData gl = new GlobalData();
        gl.inifn = f.getPath();
        Initializer init = new Initializer(gl);
        assertTrue(init.readInitialisation());
        assertEquals("M3U", gl.outfmt);
        // Each SRC_DIR line adds an entry, and ;0 or ;1 sets its Subdir.
        assertEquals(2, gl.srcdir.size());
        assertFalse(((SrcDir) gl.srcdir.get(0)).Subdir);
        assertTrue(((SrcDir) gl.srcdir.get(1)).Subdir);
        // In MATCH_TITLE the leading 0 turns the match off, IGNORE_NUMBERS clears match_title_numb
        // and BRACKETS sets match_title_bracket.
        assertFalse(gl.match_title || gl.match_title_numb || gl.dosdelete);
        assertEquals(77, gl.match_title_perc);
        assertTrue(gl.match_title_bracket);
        assertEquals(88, gl.match_difftag_perc);
        assertTrue(gl.match_difftag_numb && !gl.match_difftag_bracket);
        assertEquals("%TITLE% = %ALBUM%", gl.match_fn_fmt);
        assertEquals("player %FILE%", gl.extapplm3u);

        gl.match_album = true;
        gl.match_album_perc = 55;
        assertTrue(init.writeInitialisation());
        String text = Mp3Fixture.read(f, "Cp1252");
        // The written file starts with the ini's comment lines and an empty line, then the
        // settings, led by DOS_COPY=1, a value the ini never set.
        assertTrue(text.startsWith("# Kommentar eins" + NL + "# Kommentar zwei" + NL + NL + "DOS_COPY=1" + NL));

        // A fresh GlobalData reads the written file, so every value below must survive the round
        // trip, including the two changed before writing.
        GlobalData back = new GlobalData();
        back.inifn = f.getPath();
        assertTrue(new Initializer(back).readInitialisation());
        assertEquals("M3U", back.outfmt);
        assertEquals(2, back.srcdir.size());
        assertFalse(((SrcDir) back.srcdir.get(0)).Subdir);
        assertEquals("/b", ((SrcDir) back.srcdir.get(1)).Dir);
        assertFalse(back.match_title || back.match_title_numb || back.dosdelete);
        assertEquals(77, back.match_title_perc);
        assertTrue(back.match_album && back.match_title_bracket && back.match_difftag_numb);
        assertEquals(55, back.match_album_perc);
        assertEquals(88, back.match_difftag_perc);
        assertEquals("%TITLE% = %ALBUM%", back.match_fn_fmt);
        assertEquals("player %FILE%", back.extapplm3u);
    }

    @Test
    void job10_unreadableIniOrBadValueReportsAnError() throws Exception {
        GlobalData gl = new GlobalData();
        gl.inifn = new File(tmp, "missing.ini").getPath();
        assertFalse(new Initializer(gl).readInitialisation());
        // viel isn't a number, so the read reports failure.
        gl.inifn = ini("MATCH_TITLE=1;viel;NUMBERS;BRACKETS\n").getPath();
        assertFalse(new Initializer(gl).readInitialisation());
    }

    @Test
    void job11_argumentsOverrideTheIniAndLoseTheirQuotes() throws Exception {
        GlobalData gl = new GlobalData();
        gl.inifn = ini("OUTPUT_TYP=BAT\nOUTPUT_FILE=a.bat\nFILTER_NO_TAG=1\n").getPath();
        Initializer init = new Initializer(gl);
        init.readInitialisation();
        // The arguments replace the ini's type and file. The name is matched regardless of case,
        // the quotes around the value are stripped, and ignored, which has no dash, is skipped.
        assertTrue(init.setParameterInitialisation(new String[] {"-OUTPUT_TYP", "M3U", "ignored", "-output_file", "\"my list.m3u\"", "-SRC_DIR", "/x;1"}));
        assertEquals("M3U", gl.outfmt);
        assertEquals("my list.m3u", gl.outfn);
        // FILTER_NO_TAG came only from the ini and is kept.
        assertTrue(gl.filter_notag);
        assertEquals("/x", ((SrcDir) gl.srcdir.get(0)).Dir);
    }

    @Test
    void job11_trailingNameWithoutValueIsAnError() throws Exception {
        // The last name, -OUTPUT_TYP, has no value after it.
        Mp3Fixture.Run run = Mp3Fixture.search("-OUTPUT_FILE", new File(tmp, "o.m3u").getPath(), "-SRC_DIR", tmp + ";1", "-OUTPUT_TYP");
        // The indexing error is printed and the search never starts, so no list is built and no
        // file is written.
        assertTrue(run.console.contains("ERROR: java.lang.ArrayIndexOutOfBoundsException"));
        assertFalse(run.console.contains("Dateiliste erstellen"));
        assertFalse(new File(tmp, "o.m3u").exists());
    }
}
