/*
 * Runs the core search end to end on a folder of five generated MP3 files and checks the counters,
 * the playlist, the batch script, the executed moves, the log and the console text. Each test
 * calls search, which puts the fixed source, output and three filter arguments before the test's
 * own. Mp3Fixture.search then points the ini at a path that isn't there, applies the arguments and
 * waits for the search thread. The folder holds a duplicate pair (a larger file at the top and a
 * smaller one under sub/), a file whose tag differs from its name, a file with only an ID3v1 tag
 * and one with no tag at all. Every run writes the same out.txt, so a test that searches again
 * reads the file anew.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The core jobs 1 to 9, each run as DOSBatch runs it: ini, arguments, MP3List on a music folder.
 */
class CoreJobsTest {

    /**
     * The writers end their lines with the platform separator, so every expected text is built
     * with it.
     */
    static final String NL = System.lineSeparator();

    /**
     * JUnit gives each test a fresh folder, so files moved or deleted by one test are back in
     * place for the next.
     */
    @TempDir
    File tmp;
    File music, big, small, difftag, v1only, notag, out;

    @BeforeEach
    void musicFolder() throws Exception {
        music = new File(tmp, "music");
        // mp3 writes 4 bytes per frame, so big is its ID3v2 tag plus 8000 bytes, and small, which
        // has the same title and artist and lies in sub/, is its tag plus 2000 bytes; the size
        // decides which file of the pair is kept.
        big = Mp3Fixture.mp3(music, "Queen - Bohemian Rhapsody.mp3", Mp3Fixture.v2("Bohemian Rhapsody", "Queen", "Opera"), 2000, Mp3Fixture.NONE);
        small = Mp3Fixture.mp3(music, "sub/Queen - Bohemian Rhapsody (live).mp3", Mp3Fixture.v2("Bohemian Rhapsody", "Queen", "Live"), 500, Mp3Fixture.NONE);
        // The name track01 has nothing of the tag's artist and title, which makes this the file
        // with a differing tag.
        difftag = Mp3Fixture.mp3(music, "track01.mp3", Mp3Fixture.v2("Yesterday", "The Beatles", "Help"), 300, Mp3Fixture.NONE);
        // There is no ID3v2 header, only the 128 byte ID3v1 block after the frames, and its texts
        // match the file name.
        v1only = Mp3Fixture.mp3(music, "Abba - Waterloo.mp3", Mp3Fixture.NONE, 300, Mp3Fixture.v1("Waterloo", "Abba", "Waterloo", "Cp1252"));
        // This file has neither tag, so it is the one NOTAG entry.
        notag = Mp3Fixture.mp3(music, "unknown.mp3", Mp3Fixture.NONE, 300, Mp3Fixture.NONE);
        out = new File(tmp, "out.txt");
    }

    /** All three filters on, the given arguments after them. */
    Mp3Fixture.Run search(String... more) throws Exception {
        // The ;1 after the folder asks for subdirectories too.
        String[] base = {"-SRC_DIR", music + ";1", "-OUTPUT_FILE", out.getPath(),
            "-FILTER_NO_TAG", "1", "-FILTER_DIFF_TAG", "1", "-FILTER_DOUBLE", "1"};
        String[] args = new String[base.length + more.length];
        System.arraycopy(base, 0, args, 0, base.length);
        // The test's own arguments follow the fixed ones, so where a test repeats a name such as
        // -FILTER_DOUBLE or -SRC_DIR, its value comes later in the array.
        System.arraycopy(more, 0, args, base.length, more.length);
        return Mp3Fixture.search(args);
    }

    @Test
    void job1_scanReadsV2AndV1TagsAndSubdirectoriesOnlyWhenAsked() throws Exception {
        // There are five files in all, counting the one in sub/.
        GlobalData gl = search("-OUTPUT_TYP", "M3U").gl;
        assertEquals(5, gl.c_all_files);
        // only unknown.mp3 stays without tag: the v2 files and the v1-only file were read
        assertEquals(1, gl.c_notag_files);
        // With ;0 the file in sub/ is left out, so the count of 5 becomes 4.
        GlobalData flat = Mp3Fixture.search("-SRC_DIR", music + ";0", "-OUTPUT_TYP", "M3U", "-OUTPUT_FILE", out.getPath()).gl;
        assertEquals(4, flat.c_all_files);
    }

    @Test
    void job2_filesWithoutTagAreListed() throws Exception {
        search("-OUTPUT_TYP", "M3U");
        String m3u = Mp3Fixture.read(out, "Cp1252");
        // The entry has no text before the NOTAG marker, hence the two spaces, and the file's
        // absolute path follows on the next line.
        assertTrue(m3u.contains("#EXTINF:  *** NOTAG *** " + NL + notag.getAbsolutePath() + NL));
        // split with limit -1 keeps trailing empty parts, so the part count minus one is the
        // number of markers, here exactly one.
        assertEquals(1, m3u.split("NOTAG", -1).length - 1);
    }

    @Test
    void job3_tagDifferingFromFileNameIsListed() throws Exception {
        GlobalData gl = search("-OUTPUT_TYP", "M3U").gl;
        String m3u = Mp3Fixture.read(out, "Cp1252");
        // The entry shows the tag's artist and title, not the file name.
        assertTrue(m3u.contains("#EXTINF: The Beatles - Yesterday *** DIFF *** " + NL + difftag.getAbsolutePath()));
        // Abba - Waterloo.mp3 matches its ID3v1 tag, so it appears nowhere in the list.
        assertFalse(m3u.contains("Waterloo"));
        assertEquals(1, gl.c_difftag_files);
    }

    @Test
    void job4_duplicatesKeepTheLargerFile() throws Exception {
        // M3U_DOUBLE 1 lists both files of the pair, with the kept one marked BEST and the other
        // marked BAD.
        GlobalData gl = search("-OUTPUT_TYP", "M3U", "-M3U_DOUBLE", "1").gl;
        String m3u = Mp3Fixture.read(out, "Cp1252");
        assertTrue(m3u.contains("#EXTINF: Queen - Bohemian Rhapsody *** BEST *** " + NL + big.getAbsolutePath()));
        assertTrue(m3u.contains("#EXTINF: Queen - Bohemian Rhapsody *** BAD *** " + NL + small.getAbsolutePath()));
        // Only the file to be removed counts as a duplicate, so the size sum is its length alone:
        // its tag plus 2000 bytes.
        assertEquals(1, gl.c_equal_files);
        assertEquals(small.length(), gl.c_equal_files_size);
    }

    @Test
    void job5_batchScriptMovesCopiesOrDeletes() throws Exception {
        String dbl = new File(tmp, "dbl").getPath();
        // DOS_COPY and DOS_DELETE together become a move command.
        search("-OUTPUT_TYP", "BAT", "-DOUBLE_DIR", dbl, "-DOS_COPY", "1", "-DOS_DELETE", "1");
        String bat = Mp3Fixture.read(out, "Cp1252");
        assertTrue(bat.startsWith("@echo off" + NL));
        // The header echoes each parameter, and SUB: true comes from the ;1 after the folder.
        assertTrue(bat.contains("rem params SRC_DIR               = " + music + " / SUB: true" + NL));
        // The file's hidden and read-only attributes are cleared right before the move.
        assertTrue(bat.contains("attrib \"" + small.getAbsolutePath() + "\" -H -R" + NL
            + "move \"" + small.getAbsolutePath() + "\" \"" + dbl + "\" > nul" + NL));
        assertTrue(bat.contains("echo Anzahl gleicher Dateien: 1" + NL));
        assertTrue(bat.endsWith("@pause" + NL));
        // without M3U_DOUBLE the kept file gets no command
        assertFalse(bat.contains("\"" + big.getAbsolutePath() + "\" -H -R"));

        // The same search again overwrites out.txt; copy alone leaves the source in place, so
        // neither del nor move appears.
        search("-OUTPUT_TYP", "BAT", "-DOUBLE_DIR", dbl, "-DOS_COPY", "1", "-DOS_DELETE", "0");
        bat = Mp3Fixture.read(out, "Cp1252");
        assertTrue(bat.contains("copy \"" + small.getAbsolutePath() + "\" \"" + dbl + "\" > nul"));
        assertFalse(bat.contains("del \"") || bat.contains("move \""));

        search("-OUTPUT_TYP", "BAT", "-DOUBLE_DIR", dbl, "-DOS_COPY", "0", "-DOS_DELETE", "1");
        bat = Mp3Fixture.read(out, "Cp1252");
        // Delete alone gives a del line with no target folder.
        assertTrue(bat.contains("del \"" + small.getAbsolutePath() + "\" > nul"));
        assertFalse(bat.contains("copy \"") || bat.contains("move \""));
    }

    @Test
    void job6_playlistHoldsBothFilesOfAPairOnlyWithM3uDouble() throws Exception {
        // Without M3U_DOUBLE only the file to be removed is listed.
        search("-OUTPUT_TYP", "M3U", "-M3U_DOUBLE", "0");
        String m3u = Mp3Fixture.read(out, "Cp1252");
        assertTrue(m3u.startsWith("#EXTM3U" + NL));
        assertTrue(m3u.contains(small.getAbsolutePath()));
        assertFalse(m3u.contains(big.getAbsolutePath()));
    }

    @Test
    void job7_executeMovesFilesAndWritesLog() throws Exception {
        // Each target folder lies directly in tmp, so its parent exists, unlike in the failing
        // case further down.
        File dbl = new File(tmp, "dbl"), nt = new File(tmp, "nt"), dt = new File(tmp, "dt");
        Mp3Fixture.Run run = search("-OUTPUT_TYP", "EXE", "-DOS_COPY", "1", "-DOS_DELETE", "1",
            "-DOUBLE_DIR", dbl.getPath(), "-NO_TAG_DIR", nt.getPath(), "-DIFF_TAG_DIR", dt.getPath());
        // A move leaves the file at the target under its own name and removes it from the source.
        assertTrue(new File(dbl, small.getName()).isFile() && !small.exists());
        assertTrue(new File(nt, notag.getName()).isFile() && !notag.exists());
        assertTrue(new File(dt, difftag.getName()).isFile() && !difftag.exists());
        // The kept duplicate and the file whose tag matches stay where they were.
        assertTrue(big.exists() && v1only.exists());
        String log = Mp3Fixture.read(out, "Cp1252");
        // Each log line names the action and the source, and for a move also the target file.
        assertTrue(log.contains("# DOUBLE-MOVE   : " + small.getAbsolutePath() + "  >> NACH >>  " + new File(dbl, small.getName()) + NL));
        assertTrue(log.contains("# params OUTPUT_TYP            = EXE" + NL));
        assertTrue(log.contains("# Anzahl gleicher Dateien: 1" + NL));
        assertTrue(run.console.contains("Dateien bearbeiten (Copy/Delete)..."));
    }

    @Test
    void job7_executeCopiesOrDeletesAlone() throws Exception {
        File nt = new File(tmp, "nt");
        // -FILTER_DOUBLE 0 follows the fixed value of 1 and no DOUBLE_DIR is given; only the
        // untagged file is checked here.
        search("-OUTPUT_TYP", "EXE", "-DOS_COPY", "1", "-DOS_DELETE", "0", "-NO_TAG_DIR", nt.getPath(), "-FILTER_DOUBLE", "0");
        // With copy alone the target exists and the source stays.
        assertTrue(new File(nt, notag.getName()).isFile() && notag.exists());
        assertTrue(Mp3Fixture.read(out, "Cp1252").contains("# NO-TAG-COPY   : " + notag.getAbsolutePath()));

        search("-OUTPUT_TYP", "EXE", "-DOS_COPY", "0", "-DOS_DELETE", "1", "-NO_TAG_DIR", nt.getPath(), "-FILTER_DOUBLE", "0");
        assertFalse(notag.exists());
        // For a delete the log line names only the source.
        assertTrue(Mp3Fixture.read(out, "Cp1252").contains("# NO-TAG-DELETE : " + notag.getAbsolutePath() + NL));
    }

    @Test
    void job7_moveLosesNoFileOfTheSameNameAndReportsAFailedMove() throws Exception {
        // A second untagged unknown.mp3 goes in sub/, and a third, smallest Bohemian Rhapsody goes
        // under sub2/ with the same name as big.
        Mp3Fixture.mp3(music, "sub/unknown.mp3", Mp3Fixture.NONE, 200, Mp3Fixture.NONE);
        Mp3Fixture.mp3(music, "sub2/Queen - Bohemian Rhapsody.mp3", Mp3Fixture.v2("Bohemian Rhapsody", "Queen", "Opera"), 100, Mp3Fixture.NONE);
        File dbl = new File(tmp, "dbl"), nt = new File(tmp, "nt");
        search("-OUTPUT_TYP", "EXE", "-DOS_COPY", "1", "-DOS_DELETE", "1", "-M3U_DOUBLE", "1", "-FILTER_DIFF_TAG", "0",
            "-DOUBLE_DIR", dbl.getPath(), "-NO_TAG_DIR", nt.getPath());
        // With M3U_DOUBLE set the kept file is moved as well, so all three Bohemian Rhapsody
        // files, two of them with the same name, end up as three files in dbl.
        assertEquals(3, dbl.list().length);
        assertEquals(2, nt.list().length);
        // The second unknown.mp3 arrives under the name 2_unknown.mp3 rather than replacing the
        // first.
        assertTrue(Mp3Fixture.read(out, "Cp1252").contains("  >> NACH >>  " + new File(nt, "2_unknown.mp3") + NL));

        // the target's parent folder is missing, so the move fails
        File dt = new File(tmp, "missing/dt");
        String console = search("-OUTPUT_TYP", "EXE", "-DOS_COPY", "1", "-DOS_DELETE", "1", "-FILTER_DOUBLE", "0", "-FILTER_NO_TAG", "0",
            "-DIFF_TAG_DIR", dt.getPath()).console;
        // The failure shows on the console as OUTPUT-ERROR, and the file stays where it was.
        assertTrue(console.contains("OUTPUT-ERROR: "));
        assertTrue(difftag.exists());
    }

    @Test
    void job8_tagAndOutputFileEncodings() throws Exception {
        // This ID3v1 tag is written in Cp850 with umlauts, and the file name x differs from it, so
        // the file becomes a DIFF entry.
        Mp3Fixture.mp3(music, "x.mp3", Mp3Fixture.NONE, 10, Mp3Fixture.v1("Mädchen", "Die Ärzte", "Ö", "Cp850"));
        // ENCODE_TAG_TYP says how to decode the v1 bytes, and ENCODE_FILE_TYP says how to write
        // the list.
        search("-OUTPUT_TYP", "M3U", "-ENCODE_TAG_TYP", "Cp850", "-ENCODE_FILE_TYP", "UTF-8");
        // The umlauts come out right only if both encodings were applied.
        assertTrue(Mp3Fixture.read(out, "UTF-8").contains("#EXTINF: Die Ärzte - Mädchen *** DIFF *** "));
    }

    @Test
    void job9_endOfRunShowsCountsAndHasItsSounds() throws Exception {
        String console = search("-OUTPUT_TYP", "M3U").console;
        // Each count is aligned after its label; the duplicate's size is about 2000 bytes plus a
        // tag, far below one megabyte, so it shows as 0 MB.
        assertTrue(console.contains("Fertig !" + NL + "Anzahl aller Dateien:      5" + NL
            + "Anzahl Dateien ohne TAG:   1" + NL + "Anzahl Dateien diff TAG:   1" + NL
            + "Anzahl doppelter Dateien:  1 ( 0 MB)" + NL));
        // Both sounds are resources beside MP3List and must be readable as audio files.
        assertNotNull(AudioSystem.getAudioFileFormat(MP3List.class.getResource("success.wav")));
        assertNotNull(AudioSystem.getAudioFileFormat(MP3List.class.getResource("error.wav")));

        // a second, missing source directory stops the run
        console = search("-OUTPUT_TYP", "M3U", "-SRC_DIR", new File(tmp, "missing") + ";1").console;
        // The missing folder is named in the error, and the run ends with the read error without
        // printing its summary.
        assertTrue(console.contains("DIR-ERROR: kein gültiges Directory " + new File(tmp, "missing")));
        assertTrue(console.contains("Fehler beim Lesen eines Verzeichnisses !"));
        assertFalse(console.contains("Fertig"));
    }
}
