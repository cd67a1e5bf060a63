import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Makes small MP3 files for the tests and runs a search the way DOSBatch joins the classes.
 */
class Mp3Fixture {

    static final byte[] NONE = new byte[0];

    /** Writes head, the given number of (empty) MPEG frame headers, then tail. */
    static File mp3(File dir, String name, byte[] head, int frames, byte[] tail) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(head);
            for (int i = 0; i < frames; i++) {
                out.write(new byte[] {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0});
            }
            out.write(tail);
        }
        return f;
    }

    /** An ID3v2.3 tag with the text frames that are not null. */
    static byte[] v2(String title, String artist, String album) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String[][] frames = {{"TIT2", title}, {"TPE1", artist}, {"TALB", album}};
        for (String[] fr : frames) {
            if (fr[1] == null) continue;
            byte[] text = fr[1].getBytes(StandardCharsets.ISO_8859_1);
            int size = text.length + 1;
            body.write(fr[0].getBytes(StandardCharsets.US_ASCII));
            body.write(new byte[] {(byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size, 0, 0, 0});
            body.write(text);
        }
        int n = body.size();
        ByteArrayOutputStream tag = new ByteArrayOutputStream();
        tag.write(new byte[] {'I', 'D', '3', 3, 0, 0,
            (byte) ((n >> 21) & 0x7F), (byte) ((n >> 14) & 0x7F), (byte) ((n >> 7) & 0x7F), (byte) (n & 0x7F)});
        body.writeTo(tag);
        return tag.toByteArray();
    }

    /** An ID3v1 tag, its texts encoded in the given charset. */
    static byte[] v1(String title, String artist, String album, String charset) throws Exception {
        byte[] tag = new byte[128];
        System.arraycopy("TAG".getBytes(StandardCharsets.US_ASCII), 0, tag, 0, 3);
        String[] fields = {title, artist, album};
        for (int i = 0; i < 3; i++) {
            byte[] b = fields[i].getBytes(charset);
            System.arraycopy(b, 0, tag, 3 + 30 * i, Math.min(30, b.length));
        }
        return tag;
    }

    /** A duplicate pair (the larger in the folder, the smaller in b/) and a file without tag. */
    static File smallMusic(File dir) throws Exception {
        mp3(dir, "Queen - Song.mp3", v2("Song", "Queen", "x"), 300, NONE);
        mp3(dir, "b/Queen - Song.mp3", v2("Song", "Queen", "x"), 100, NONE);
        mp3(dir, "none.mp3", NONE, 100, NONE);
        return dir;
    }

    /** The settings, counts and console text of one finished search. */
    static class Run {
        GlobalData gl = new GlobalData();
        String console;
    }

    /**
     * Reads the ini file (here a missing one), then the arguments, and runs the search thread to
     * its end, as DOSBatch.main does.
     */
    static Run search(String... args) throws Exception {
        Run run = new Run();
        run.gl.inifn = "missing/DoubleMP3Finder.ini";
        PrintStream console = System.out;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        System.setOut(new PrintStream(text, true, "UTF-8"));
        try {
            Initializer init = new Initializer(run.gl);
            MP3List list = new MP3List(run.gl);
            init.readInitialisation();
            if (init.setParameterInitialisation(args)) {
                list.Start();
                list.thread.join(30000);
            }
        } finally {
            System.setOut(console);
        }
        run.console = text.toString("UTF-8");
        return run;
    }

    static String read(File f, String charset) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), charset);
    }
}
