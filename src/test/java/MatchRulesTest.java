/*
 * Checks the comparison rules one at a time, each case in a new folder of generated MP3 files,
 * where the count of duplicates or differing tags decides the result. duplicates and
 * crossDuplicates build a tagged pair, or a tagged file beside an untagged one, and return
 * c_equal_files. differs returns whether one file counts as differing from its tag under a given
 * file name format. The match settings read on;percentage;NUMBERS or IGNORE_NUMBERS;BRACKETS or
 * IGNORE_BRACKETS, and MATCH_DIFF_TAG has no leading switch.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules the searches rest on: percentage, digit and bracket rules of the comparisons, the
 * cross check, file name duplicates, the file name format for differing tags, and when the
 * ID3v1 tag is read.
 */
class MatchRulesTest {

    @TempDir
    File tmp;
    /**
     * Counts the folders made so far across all helpers, so each call gets a new one (d0, c1, f2
     * and so on) and no earlier file joins the search.
     */
    int runs = 0;

    /** A new folder with two tagged files of different sizes: the duplicates found between them. */
    int duplicates(String title1, String title2, String matchTitle) throws Exception {
        File dir = new File(tmp, "d" + runs++);
        // Artist and album agree and only the titles vary; 200 frames against 100 make a.mp3 the
        // kept file.
        Mp3Fixture.mp3(dir, "a.mp3", Mp3Fixture.v2(title1, "Queen", "Opera"), 200, Mp3Fixture.NONE);
        Mp3Fixture.mp3(dir, "b.mp3", Mp3Fixture.v2(title2, "Queen", "Opera"), 100, Mp3Fixture.NONE);
        return Mp3Fixture.search("-SRC_DIR", dir + ";1", "-OUTPUT_TYP", "M3U", "-OUTPUT_FILE", new File(dir, "o.m3u").getPath(),
            "-MATCH_TITLE", matchTitle).gl.c_equal_files;
    }

    @Test
    void percentageNamesTheLeadingPartOfTheShorterStringThatMustBeFound() throws Exception {
        // "bohemianrhapsody" (16) in "bohemianrhapsodylive" (20): 80% asks for 16 characters, 85% for 17
        assertEquals(1, duplicates("Bohemian Rhapsody", "Bohemian Rhapsody Live", "1;80;NUMBERS;BRACKETS"));
        assertEquals(0, duplicates("Bohemian Rhapsody", "Bohemian Rhapsody Live", "1;85;NUMBERS;BRACKETS"));
        // At 0 percent no match is found, even for equal titles.
        assertEquals(0, duplicates("Same", "Same", "1;0;NUMBERS;BRACKETS"));
        // a 30 character field (ID3v1's limit) needs only those 30 characters
        assertEquals(1, duplicates("abcdefghijklmnopqrstuvwxyzabcd", "abcdefghijklmnopqrstuvwxyzabcdefgh", "1;100;NUMBERS;BRACKETS"));
    }

    @Test
    void digitsAndBracketsCountOnlyWhenSelected() throws Exception {
        // At 100 percent with digits counted, Song 2 and Song 3 differ; IGNORE_NUMBERS drops the
        // digit and leaves equal titles.
        assertEquals(0, duplicates("Song 2", "Song 3", "1;100;NUMBERS;BRACKETS"));
        assertEquals(1, duplicates("Song 2", "Song 3", "1;100;IGNORE_NUMBERS;BRACKETS"));
        // The bracketed part keeps the pair apart unless IGNORE_BRACKETS removes it.
        assertEquals(0, duplicates("Song (Live)", "Song", "1;100;NUMBERS;BRACKETS"));
        assertEquals(1, duplicates("Song (Live)", "Song", "1;100;NUMBERS;IGNORE_BRACKETS"));
    }

    @Test
    void largestOfThreeIsKeptAndTheOthersBecomeItsChildren() throws Exception {
        File dir = new File(tmp, "three");
        // The sizes are 100, 300 and 200 frames, so 2.mp3 is the largest and each of the other two
        // counts as a duplicate of it.
        File small = Mp3Fixture.mp3(dir, "1.mp3", Mp3Fixture.v2("Song", "Queen", "x"), 100, Mp3Fixture.NONE);
        File big = Mp3Fixture.mp3(dir, "2.mp3", Mp3Fixture.v2("Song", "Queen", "x"), 300, Mp3Fixture.NONE);
        File mid = Mp3Fixture.mp3(dir, "3.mp3", Mp3Fixture.v2("Song", "Queen", "x"), 200, Mp3Fixture.NONE);
        File out = new File(tmp, "o.m3u");
        GlobalData gl = Mp3Fixture.search("-SRC_DIR", dir + ";1", "-OUTPUT_TYP", "M3U", "-OUTPUT_FILE", out.getPath(), "-M3U_DOUBLE", "1").gl;
        assertEquals(2, gl.c_equal_files);
        // The size sum is the lengths of the two removed files added together.
        assertEquals(small.length() + mid.length(), gl.c_equal_files_size);
        String m3u = Mp3Fixture.read(out, "Cp1252");
        assertTrue(m3u.contains("*** BEST *** " + System.lineSeparator() + big.getAbsolutePath()));
        assertTrue(m3u.contains(small.getAbsolutePath()) && m3u.contains(mid.getAbsolutePath()));
    }

    /** A tagged a.mp3 beside an untagged file of the given name. */
    int crossDuplicates(String untaggedName, String cross) throws Exception {
        File dir = new File(tmp, "c" + runs++);
        // The untagged file can only match through its name, by the cross check against the tag of
        // a.mp3.
        Mp3Fixture.mp3(dir, "a.mp3", Mp3Fixture.v2("Waterloo", "Abba", "Gold"), 200, Mp3Fixture.NONE);
        Mp3Fixture.mp3(dir, untaggedName, Mp3Fixture.NONE, 100, Mp3Fixture.NONE);
        return Mp3Fixture.search("-SRC_DIR", dir + ";1", "-OUTPUT_TYP", "M3U", "-OUTPUT_FILE", new File(dir, "o.m3u").getPath(),
            "-MATCH_CROSS", cross).gl.c_equal_files;
    }

    @Test
    void crossCheckFindsTheTagAsWholeWordsInTheOtherFileName() throws Exception {
        assertEquals(1, crossDuplicates("Abba - Waterloo.mp3", "1"));
        assertEquals(0, crossDuplicates("Abba - Waterloo.mp3", "0"));
        // Waterloos contains Waterloo only as part of a word, which doesn't count.
        assertEquals(0, crossDuplicates("Abba - Waterloos.mp3", "1"));
    }

    @Test
    void untaggedFilesPairByFileNameOnlyWithMatchFilename() throws Exception {
        File dir = new File(tmp, "names");
        // Neither file has a tag; they share only the name Song.mp3, and one of them lies in sub/.
        Mp3Fixture.mp3(dir, "Song.mp3", Mp3Fixture.NONE, 200, Mp3Fixture.NONE);
        Mp3Fixture.mp3(dir, "sub/Song.mp3", Mp3Fixture.NONE, 100, Mp3Fixture.NONE);
        String out = new File(tmp, "o.m3u").getPath();
        assertEquals(1, Mp3Fixture.search("-SRC_DIR", dir + ";1", "-OUTPUT_TYP", "M3U", "-OUTPUT_FILE", out,
            "-MATCH_FILENAME", "1;95;NUMBERS;BRACKETS").gl.c_equal_files);
        assertEquals(0, Mp3Fixture.search("-SRC_DIR", dir + ";1", "-OUTPUT_TYP", "M3U", "-OUTPUT_FILE", out,
            "-MATCH_FILENAME", "0;95;NUMBERS;BRACKETS").gl.c_equal_files);
    }

    /** Whether "01 Queen - Bohemian Rhapsody.mp3" counts as differing from its tag. */
    boolean differs(String format, String matchDiffTag) throws Exception {
        File dir = new File(tmp, "f" + runs++);
        // IGNORE_NUMBERS removes the leading 01, after which the name reads exactly as %ARTIST% -
        // %TITLE% fills in.
        Mp3Fixture.mp3(dir, "01 Queen - Bohemian Rhapsody.mp3", Mp3Fixture.v2("Bohemian Rhapsody", "Queen", "Opera"), 10, Mp3Fixture.NONE);
        // Duplicates are off, so the single file either differs from its tag or it doesn't.
        return Mp3Fixture.search("-SRC_DIR", dir + ";1", "-OUTPUT_TYP", "M3U", "-OUTPUT_FILE", new File(dir, "o.m3u").getPath(),
            "-FILTER_DOUBLE", "0", "-FILTER_DIFF_TAG", "1", "-MATCH_FILENAME_FORMAT", format, "-MATCH_DIFF_TAG", matchDiffTag).gl.c_difftag_files == 1;
    }

    @Test
    void fileNameFormatForDifferingTags() throws Exception {
        assertFalse(differs("%ARTIST% - %TITLE%", "100;IGNORE_NUMBERS;BRACKETS"));
        // With digits counted, the 01 makes the name differ.
        assertTrue(differs("%ARTIST% - %TITLE%", "100;NUMBERS;BRACKETS"));
        // Swapped order, or the album in place of the title, no longer matches the name.
        assertTrue(differs("%TITLE% - %ARTIST%", "100;IGNORE_NUMBERS;BRACKETS"));
        assertTrue(differs("%ARTIST% - %ALBUM%", "100;IGNORE_NUMBERS;BRACKETS"));
        // The title alone is only part of the name: 100 percent fails and 75 passes.
        assertTrue(differs("%TITLE%", "100;IGNORE_NUMBERS;BRACKETS"));
        assertFalse(differs("%TITLE%", "75;IGNORE_NUMBERS;BRACKETS"));
    }

    @Test
    void id3v1IsReadOnlyWhereASelectedFieldIsStillEmpty() throws Exception {
        File dir = new File(tmp, "v1");
        // The ID3v2 tag holds only the title; artist and album are in the ID3v1 tag at the end.
        Mp3Fixture.mp3(dir, "x.mp3", Mp3Fixture.v2("Waterloo", null, null), 10, Mp3Fixture.v1("Waterloo", "Abba", "Gold", "Cp1252"));
        File out = new File(tmp, "o.m3u");
        String[] args = {"-SRC_DIR", dir + ";1", "-OUTPUT_TYP", "M3U", "-OUTPUT_FILE", out.getPath(), "-FILTER_DIFF_TAG", "1", "-MATCH_ARTIST", "1;98;NUMBERS;BRACKETS"};
        Mp3Fixture.search(args);
        // With MATCH_ARTIST on, the empty v2 artist leads the search to read v1, so the entry
        // shows Abba.
        assertTrue(Mp3Fixture.read(out, "Cp1252").contains("#EXTINF: Abba - Waterloo *** DIFF"));
        // The same arguments with MATCH_ARTIST off; the search writes o.m3u again.
        args[args.length - 1] = "0;98;NUMBERS;BRACKETS";
        GlobalData gl = Mp3Fixture.search(args).gl;
        // Now v1 is left unread and the artist stays empty, yet the file still counts as tagged
        // because it has a title.
        assertTrue(Mp3Fixture.read(out, "Cp1252").contains("#EXTINF:  - Waterloo *** DIFF"));
        assertEquals(0, gl.c_notag_files);
    }
}
