/*
 * Drives the MainFrame through its four pages as a user would: text is set and buttons are clicked
 * on the Swing event thread, message dialogs are found and answered, and searches are awaited
 * through frame.list.thread. start runs MainApp.main and takes the showing MainFrame. edt runs a
 * step on the event thread and waits for it. answer clicks a button whose handler opens a modal
 * JOptionPane, reads its message and closes it with a chosen option. The window's ini lies in the
 * working directory and is deleted after each test along with every window, so one test's ini
 * doesn't reach the next.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The window jobs 13 to 20, driven through the buttons of the MainFrame that MainApp starts.
 * Runs under a display (xvfb-run); the working directory is target/, where the window keeps its
 * ini file.
 */
class WindowJobsTest {

    /**
     * The relative path names the file the window reads and writes in the working directory.
     */
    static final File INI = new File("DoubleMP3Finder.ini");

    @TempDir
    File tmp;
    MainFrame frame;

    @AfterEach
    void closeAll() {
        // Deleting the ini and disposing every window keeps one test's settings and open windows
        // from reaching the next test.
        INI.delete();
        for (Window w : Window.getWindows()) w.dispose();
    }

    void writeIni(String text) throws Exception {
        try (Writer w = new FileWriter(INI)) {
            w.write(text);
        }
    }

    MainFrame start() {
        MainApp.main(new String[0]);
        for (Frame f : Frame.getFrames()) {
            // Frames disposed by earlier tests stay in getFrames, so only a MainFrame that is
            // showing is taken.
            if (f instanceof MainFrame && f.isShowing()) return frame = (MainFrame) f;
        }
        throw new AssertionError("no window");
    }

    /** Starts the window and enters the source directory on page 1. */
    void startWith(File dir) throws Exception {
        start();
        // The area lists one folder per line, as page 1 reads them.
        edt(() -> frame.ta_srcdir.setText(dir + "\n"));
    }

    static void edt(Runnable r) throws Exception {
        // Blocks until the step has run on the event thread, so the next assertion sees its
        // effect.
        SwingUtilities.invokeAndWait(r);
    }

    static JDialog dialog() throws Exception {
        // Polls up to 200 times at 50 ms, ten seconds in all, for any dialog that is showing.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) return (JDialog) w;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog");
    }

    static <T> T find(Container c, Class<T> type) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) return type.cast(k);
            // The search is depth first: a nested container is searched before the next sibling.
            T t = k instanceof Container ? find((Container) k, type) : null;
            if (t != null) return t;
        }
        return null;
    }

    /** Clicks the button, closes the message dialog it opens with the given option, returns its text. */
    static String answer(AbstractButton b, int option) throws Exception {
        // The click goes through invokeLater because it opens a modal dialog, and invokeAndWait
        // would block until that dialog closed.
        SwingUtilities.invokeLater(b::doClick);
        JOptionPane pane = find(dialog(), JOptionPane.class);
        String mess = String.valueOf(pane.getMessage());
        // Setting the pane's value closes its dialog and lets the click handler go on.
        edt(() -> pane.setValue(option));
        // An empty step on the event thread lets the handler finish before the test goes on.
        edt(() -> {});
        return mess;
    }

    void next(int times) throws Exception {
        // Each click runs to its end before the next one, moving one page forward per click.
        for (int i = 0; i < times; i++) edt(frame.bu_next::doClick);
    }

    @Test
    void job13_startShowsTheSettingsBeingRead() throws Exception {
        // The ini is written before start, so the window reads it as it opens; the ;1 switch
        // doesn't appear in the text area.
        writeIni("# Kommentar\nSRC_DIR=/music/rock;1\n");
        start();
        assertTrue(frame.ta_status.getText().startsWith("Initialisierung laden...\nOK!\n"));
        assertEquals("/music/rock\n", frame.ta_srcdir.getText());
        assertTrue(frame.pan1_srcdir.isShowing());
    }

    @Test
    void job14_page1AddsAndDeletesDirectoriesAndShowsInfo() throws Exception {
        start();
        File music = new File(tmp, "music");
        music.mkdirs();
        edt(() -> frame.ta_srcdir.setText("/other\n"));
        // The chooser is modal, so the click goes through invokeLater and the dialog is looked up
        // afterwards.
        SwingUtilities.invokeLater(frame.bu_add_src::doClick);
        JFileChooser chooser = find(dialog(), JFileChooser.class);
        edt(() -> {
            chooser.setSelectedFile(music);
            chooser.approveSelection();
        });
        edt(() -> {});
        // The chosen folder is appended as an absolute path on its own line.
        assertEquals("/other\n" + music.getAbsolutePath() + "\n", frame.ta_srcdir.getText());

        edt(() -> {
            // Selecting the first line and clicking delete removes just that line.
            frame.ta_srcdir.select(0, "/other\n".length());
            frame.bu_del_src.doClick();
        });
        assertEquals(music.getAbsolutePath() + "\n", frame.ta_srcdir.getText());

        SwingUtilities.invokeLater(frame.bu_info::doClick);
        JDialog info = dialog();
        assertEquals("Info", info.getTitle());
        // The info dialog is a MainFrame_Infodialog, and its OK button closes it.
        edt(((MainFrame_Infodialog) info).bu_ok::doClick);
        assertFalse(info.isShowing());
    }

    @Test
    void job14_page1RefusesAnEmptyListOrAMissingDirectory() throws Exception {
        start();
        // An empty list is refused on the first press.
        assertEquals("Es ist kein Verzeichnis vorhanden !", answer(frame.bu_next, JOptionPane.OK_OPTION));
        edt(() -> frame.ta_srcdir.setText(tmp + "\n" + new File(tmp, "fehlt") + "\n"));
        // One missing folder among existing ones is enough to refuse, and the window stays on page
        // 1.
        assertEquals("Mindestens ein Verzeichnis existiert nicht !", answer(frame.bu_next, JOptionPane.OK_OPTION));
        assertEquals(1, frame.panel_id);
        assertTrue(frame.pan1_srcdir.isShowing());
    }

    @Test
    void job15_page2RefusesNoFilter() throws Exception {
        startWith(tmp);
        next(1);
        // With the duplicate filter cleared as well, nothing is chosen and page 2 refuses to go
        // on.
        edt(() -> frame.cb_doublefiles.setSelected(false));
        assertEquals("Es ist keine Auswahl getroffen wurden !", answer(frame.bu_next, JOptionPane.OK_OPTION));
        assertEquals(2, frame.panel_id);
        assertTrue(frame.pan2_choose.isShowing());
    }

    @Test
    void job16_page3EnablesFieldsPerFilterAndRefusesBadInput() throws Exception {
        startWith(tmp);
        next(1);
        edt(() -> frame.cb_notag.setSelected(true));
        next(1);
        // The differing tag filter isn't chosen, so its fields stay disabled while the match
        // fields are enabled.
        assertTrue(frame.cb_title.isEnabled() && frame.tf_title_perc.isEnabled());
        assertFalse(frame.tf_difftag_perc.isEnabled() || frame.tf_filename_fmt.isEnabled());

        edt(() -> frame.tf_title_perc.setText("abc"));
        // A percentage that isn't a whole number and one above 100 give two different messages.
        assertEquals("Prozentwerte müssen ganzzahlig zwischen 0 und 100 sein !", answer(frame.bu_next, JOptionPane.OK_OPTION));
        edt(() -> frame.tf_title_perc.setText("150"));
        assertEquals("Der Prozentwert beim Titel ist falsch ! ( 0% - 100% )", answer(frame.bu_next, JOptionPane.OK_OPTION));
        // Only the file name match is left, and with the no-tag filter on, that is refused because
        // a tag field is required.
        edt(() -> {
            frame.tf_title_perc.setText("98");
            frame.cb_title.setSelected(false);
            frame.cb_artist.setSelected(false);
            frame.cb_filename.setSelected(true);
        });
        assertEquals("Es muss ein Titel, Künstler oder Album ausgewählt werden !", answer(frame.bu_next, JOptionPane.OK_OPTION));
        // Back on page 2 the no-tag filter is cleared, so the next refusal comes from the cross
        // check, and the one after it, with the file name cleared too, from having no field at
        // all.
        edt(frame.bu_back::doClick);
        edt(() -> frame.cb_notag.setSelected(false));
        next(1);
        edt(() -> frame.cb_cross.setSelected(true));
        assertEquals("Bei einem Crosscheck muss Titel, Künstler oder Album ausgewählt werden !", answer(frame.bu_next, JOptionPane.OK_OPTION));
        edt(() -> frame.cb_filename.setSelected(false));
        assertEquals("Es muss Titel, Künstler, Album oder Dateinamen ausgewählt werden !", answer(frame.bu_next, JOptionPane.OK_OPTION));
        assertEquals(3, frame.panel_id);
        assertTrue(frame.pan3_def.isShowing());
    }

    @Test
    void job16_page3RefusesAnEmptyFileNameFormat() throws Exception {
        startWith(tmp);
        next(1);
        edt(() -> frame.cb_difftag.setSelected(true));
        next(1);
        assertTrue(frame.tf_filename_fmt.isEnabled());
        // An empty file name format is refused while the differing tag filter needs it.
        edt(() -> frame.tf_filename_fmt.setText(""));
        assertTrue(answer(frame.bu_next, JOptionPane.OK_OPTION).startsWith("Das Dateiformat wurde nicht eingegeben !"));
        assertEquals(3, frame.panel_id);
    }

    @Test
    void job17_formatRadiosRenameTheOutputFileAndSetTheEncoding() throws Exception {
        writeIni("OUTPUT_TYP=BAT\nENCODE_FILE_TYP=Cp1252\n");
        startWith(tmp);
        next(3);
        // On page 4 the next button reads suchen and starts the search.
        assertEquals("suchen", frame.bu_next.getText());
        // the stored encoding, not the format's default
        assertEquals("Cp1252", frame.co_encoutfn.getSelectedItem());
        edt(() -> frame.tf_outfn.setText("liste.bat"));
        // Each format radio swaps the output file's extension among bat, m3u and log.
        edt(frame.ra_playlist::doClick);
        assertEquals("liste.m3u", frame.tf_outfn.getText());
        assertEquals("Cp1252", frame.co_encoutfn.getSelectedItem());
        // The copy option is disabled for a playlist and enabled for execution.
        assertFalse(frame.cb_doscopy.isEnabled());
        edt(frame.ra_execute::doClick);
        assertEquals("liste.log", frame.tf_outfn.getText());
        assertTrue(frame.cb_doscopy.isEnabled());
        edt(frame.ra_batch::doClick);
        assertEquals("liste.bat", frame.tf_outfn.getText());
        // Choosing batch sets the encoding to Cp850.
        assertEquals("Cp850", frame.co_encoutfn.getSelectedItem());
    }

    /** Page 4 with all three filters, the music folder and the output file given. */
    File toPage4(File out) throws Exception {
        // Three files are made: a duplicate pair, with the larger file in the folder itself, and
        // an untagged file.
        File music = Mp3Fixture.smallMusic(new File(tmp, "music"));
        startWith(music);
        next(1);
        edt(() -> {
            frame.cb_notag.setSelected(true);
            frame.cb_difftag.setSelected(true);
        });
        // Two clicks pass page 2 and then page 3, leaving its values as loaded.
        next(2);
        edt(() -> {
            frame.tf_outfn.setText(out.getPath());
            // These are the targets for untagged, duplicate and differing tag files, all inside
            // tmp.
            frame.tf_notagdir.setText(new File(tmp, "nt").getPath());
            frame.tf_doubledir.setText(new File(tmp, "dbl").getPath());
            frame.tf_difftagdir.setText(new File(tmp, "dt").getPath());
        });
        return music;
    }

    @Test
    void job17_searchWritesWhatTheConsoleProgramWrites() throws Exception {
        File out = new File(tmp, "gui.bat");
        File music = toPage4(out);
        next(1);
        // The search runs on its own thread, so joining it waits for the output and the summary.
        frame.list.thread.join(30000);
        // The progress bar's maximum equals the three files found.
        assertEquals(3, frame.progbar.getMaximum());
        assertTrue(frame.ta_status.getText().contains("Anzahl doppelter Dateien:  1"));
        assertEquals("suchen", frame.bu_next.getText());
        String enc = frame.gl.encfiletyp;
        String gui = Mp3Fixture.read(out, enc);

        // The console search with the window's settings overwrites the same file, which must then
        // read exactly as the window's output did.
        Mp3Fixture.search("-SRC_DIR", music + ";1", "-OUTPUT_FILE", out.getPath(), "-OUTPUT_TYP", "BAT", "-ENCODE_FILE_TYP", enc,
            "-FILTER_NO_TAG", "1", "-FILTER_DIFF_TAG", "1", "-NO_TAG_DIR", frame.gl.notagdir, "-DOUBLE_DIR", frame.gl.doubledir, "-DIFF_TAG_DIR", frame.gl.difftagdir);
        assertEquals(Mp3Fixture.read(out, enc), gui);
    }

    @Test
    void job17_searchStartsWhileTheLastRunsThreadEnds() throws Exception {
        File out = new File(tmp, "gui.bat");
        toPage4(out);
        // the end of the last run: is_running is cleared while its thread still plays the sound
        frame.list.thread = new Thread(() -> {
            try { Thread.sleep(200); } catch (InterruptedException e) {}
        });
        frame.list.thread.start();
        // The click starts a new search even though the old thread still lives; the join below
        // waits for whichever thread the frame then holds.
        next(1);
        frame.list.thread.join(30000);
        assertTrue(frame.ta_status.getText().contains("Fertig !"));
        assertTrue(out.isFile());
    }

    @Test
    void job17_executeAsksBeforeDeleting() throws Exception {
        File out = new File(tmp, "gui.log");
        File music = toPage4(out);
        edt(frame.ra_execute::doClick);
        edt(() -> frame.tf_outfn.setText(out.getPath()));
        // Execution can delete files, so the click asks first, and NO leaves the search unstarted.
        assertEquals("Es werden ggf. Dateien gelöscht, möchten Sie fortfahren?", answer(frame.bu_next, JOptionPane.NO_OPTION));
        assertNull(frame.list.thread);
        // YES starts the search, and the untagged file is moved to nt with a log line.
        answer(frame.bu_next, JOptionPane.YES_OPTION);
        frame.list.thread.join(30000);
        assertTrue(Mp3Fixture.read(out, "Cp1252").contains("# NO-TAG-MOVE   : " + new File(music, "none.mp3")));
        assertTrue(new File(tmp, "nt/none.mp3").isFile());
    }

    @Test
    void job17_pressingAgainDuringARunAsksAndAborts() throws Exception {
        File out = new File(tmp, "gui.bat");
        toPage4(out);
        // While the read lock on the status document is held, any write to it from another thread
        // has to wait.
        AbstractDocument status = (AbstractDocument) frame.ta_status.getDocument();
        // the run waits at its first status line while this test reads the status area
        status.readLock();
        try {
            next(1);
            while (!frame.gl.is_running) Thread.sleep(10);
            // A second click during the run asks whether to abort, and YES ends the run.
            assertEquals("Wollen Sie wirklich Abbrechen?", answer(frame.bu_next, JOptionPane.YES_OPTION));
        } finally {
            status.readUnlock();
        }
        frame.list.thread.join(30000);
        // The aborted run ends with the directory read error, writes no output and gives the
        // button back its search label.
        assertTrue(frame.ta_status.getText().contains("Fehler beim Lesen eines Verzeichnisses !"));
        assertFalse(out.exists());
        assertEquals("suchen", frame.bu_next.getText());
    }

    @Test
    void job18_externalToolGetsTheOutputFile() throws Exception {
        File script = new File(tmp, "tool.sh"), called = new File(tmp, "called.txt");
        try (Writer w = new FileWriter(script)) {
            // The script writes its first argument to called.txt.
            w.write("#!/bin/sh\necho \"$1\" > " + called + "\n");
        }
        script.setExecutable(true);
        // %FILE% stands for the output file; liste.m3u is relative, so the tool receives it
        // resolved against the working directory.
        writeIni("EXTERN_APPL_M3U=" + script + " %FILE%\nOUTPUT_TYP=M3U\nOUTPUT_FILE=liste.m3u\n");
        startWith(tmp);
        next(3);
        edt(frame.bu_extappl::doClick);
        // The tool runs on its own, so the loop polls up to 100 times at 50 ms for its output.
        for (int i = 0; i < 100 && called.length() == 0; i++) Thread.sleep(50);
        assertEquals(new File("liste.m3u").getAbsolutePath() + "\n", Mp3Fixture.read(called, "UTF-8"));

        edt(frame.ra_batch::doClick);
        // No tool is set for batch files, so the message names the EXTERN_APPL_BAT key.
        assertTrue(answer(frame.bu_extappl, JOptionPane.OK_OPTION).contains("EXTERN_APPL_BAT"));
    }

    @Test
    void job19_backKeepsWhatWasEntered() throws Exception {
        startWith(tmp);
        next(1);
        edt(() -> frame.cb_notag.setSelected(true));
        next(1);
        edt(() -> frame.tf_title_perc.setText("77"));
        next(1);
        edt(() -> frame.ra_playlist.doClick());
        // Going back from page 4 turns the button text into weiter again and keeps the page 3
        // entry.
        edt(frame.bu_back::doClick);
        assertEquals("weiter", frame.bu_next.getText());
        assertEquals("77", frame.tf_title_perc.getText());
        edt(frame.bu_back::doClick);
        assertTrue(frame.cb_notag.isSelected() && frame.pan2_choose.isShowing());
        edt(frame.bu_back::doClick);
        assertEquals(tmp + "\n", frame.ta_srcdir.getText());
        // Page 1 has no back button.
        assertFalse(frame.bu_back.isVisible());
        next(3);
        // Going forward again shows the same radio chosen.
        assertTrue(frame.ra_playlist.isSelected() && frame.pan4_output.isShowing());
    }

    @Test
    void job20_closingWritesTheIniThatTheNextStartReads() throws Exception {
        startWith(tmp);
        next(2);
        edt(() -> frame.tf_title_perc.setText("66"));
        File ini = new File(tmp, "closed.ini");
        // Pointing inifn elsewhere makes closing write this file rather than the shared one.
        frame.gl.inifn = ini.getPath();
        // The handler is called directly with no event, and it writes the window's settings.
        edt(() -> frame.this_windowClosing(null));
        String text = Mp3Fixture.read(ini, "Cp1252");
        // Page 1's folder is stored with ;1, and page 3's percentage is stored inside MATCH_TITLE.
        assertTrue(text.contains("SRC_DIR=" + tmp + ";1"));
        assertTrue(text.contains("MATCH_TITLE=1;66;NUMBERS;IGNORE_BRACKETS"));

        frame.dispose();
        // Copied to the window's own ini, the closed settings are read by the next start.
        Files.copy(ini.toPath(), INI.toPath(), StandardCopyOption.REPLACE_EXISTING);
        start();
        assertEquals(tmp + "\n", frame.ta_srcdir.getText());
        next(2);
        // Page 3 shows the stored percentage again.
        assertEquals("66", frame.tf_title_perc.getText());
    }
}
