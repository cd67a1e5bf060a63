/*
 * Starts DOSBatch in a separate JVM with the test's own class path, in a temporary folder that
 * holds the ini file, and checks its console text and the playlist it writes. runDOSBatch waits up
 * to 60 seconds for the process and then reads its merged output as UTF-8.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 12: the console program, started as its own process in a folder with an ini file.
 */
class DOSBatchTest {

    @TempDir
    File tmp;

    String runDOSBatch(String... args) throws Exception {
        String[] cmd = new String[4 + args.length];
        cmd[0] = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        cmd[3] = "DOSBatch";
        System.arraycopy(args, 0, cmd, 4, args.length);
        // Working in tmp makes the program find DoubleMP3Finder.ini there and puts the relative
        // output file there too; stderr is merged into the stream that is read.
        Process p = new ProcessBuilder(cmd).directory(tmp).redirectErrorStream(true).start();
        // ends by itself, sound and all
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        return new String(readAll(p), "UTF-8");
    }

    static byte[] readAll(Process p) throws Exception {
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = p.getInputStream().read(buf)) > 0) b.write(buf, 0, n);
        return b.toByteArray();
    }

    @Test
    void job12_consoleProgramRunsTheWholeSearchOnce() throws Exception {
        File music = Mp3Fixture.smallMusic(new File(tmp, "music"));
        try (Writer w = new FileWriter(new File(tmp, "DoubleMP3Finder.ini"))) {
            w.write("# Einstellungen\nOUTPUT_TYP=BAT\nFILTER_NO_TAG=1\n");
        }
        // The ini asks for BAT and the argument asks for M3U; the M3U header checked below shows
        // the argument wins, while FILTER_NO_TAG from the ini still brings the NOTAG entry.
        String console = runDOSBatch("-SRC_DIR", music + ";1", "-OUTPUT_TYP", "M3U", "-OUTPUT_FILE", "dupes.m3u");
        assertTrue(console.startsWith("Initialisierung laden...\nOK!\nInitialisierung setzen...\n"), console);
        assertTrue(console.contains("Anzahl aller Dateien:      3\n"), console);
        assertTrue(console.contains("Anzahl doppelter Dateien:  1 ( 0 MB)\n"), console);
        String m3u = new String(Files.readAllBytes(new File(tmp, "dupes.m3u").toPath()), "Cp1252");
        assertTrue(m3u.startsWith("#EXTM3U\n"));
        // The smaller copy in b/ is the one marked BAD.
        assertTrue(m3u.contains("*** BAD *** \n" + new File(music, "b/Queen - Song.mp3").getAbsolutePath()));
        assertTrue(m3u.contains("*** NOTAG *** \n" + new File(music, "none.mp3").getAbsolutePath()));
    }
}
