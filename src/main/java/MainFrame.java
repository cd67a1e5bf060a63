/*
 * Runs a four-step Swing wizard that collects settings and then starts a run through MP3List: step
 * 1 takes source directories, step 2 picks which file groups to report, step 3 sets the match
 * rules and step 4 sets the output format, file and directories. panel_id holds the current step.
 * The back and next buttons copy the visible panel's controls into gl with getDataPanel_n, check
 * them with checkPlausiPanel_n when moving forward, swap the panel inside pan_leer and fill the
 * new panel from gl with setDataPanel_n. The one GlobalData instance gl is also given to the
 * Initializer and MP3List objects, so loaded settings, wizard input and run state all sit in that
 * shared object. Closing the window copies the current panel into gl and calls
 * ini.writeInitialisation before the process exits.
 */
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Main window of the wizard. It lays out all four step panels once in jbInit, shows one at a time
 * in pan_leer, and keeps a status area with back/next buttons and a progress bar fixed at the
 * bottom.
 */
public class MainFrame extends JFrame {

    /**
     * Parent folder of the last directory picked in showFileDialog. The next chooser opens there,
     * so repeated picks start near the previous one.
     */
    String s_directory = "";
    /**
     * Current wizard step, from 1 to 4. bu_next_actionPerformed, bu_back_actionPerformed and
     * this_windowClosing switch on it, so it must always match the panel shown in pan_leer.
     */
    int panel_id = 1;
    /**
     * Field initialisers run in declaration order, so gl must be declared before ini and list;
     * otherwise both would be built with a null reference. The frame passes itself in before its
     * own constructor body has run.
     */
    GlobalData gl = new GlobalData(this);
    Initializer ini = new Initializer(gl);
    MP3List list = new MP3List(gl);

    JPanel contentPane;
    JPanel pan3_def = new JPanel();
    JTextField tf_title_perc = new JTextField();
    JCheckBox cb_title = new JCheckBox();
    JTextField tf_artist_perc = new JTextField();
    JCheckBox cb_artist = new JCheckBox();
    JCheckBox cb_album = new JCheckBox();
    JCheckBox cb_filename = new JCheckBox();
    JTextField tf_album_perc = new JTextField();
    JTextField tf_filename_perc = new JTextField();
    JCheckBox cb_title_ignnumb = new JCheckBox();
    JCheckBox cb_artist_ignnumb = new JCheckBox();
    JCheckBox cb_album_ignnumb = new JCheckBox();
    JCheckBox cb_filename_ignnumb = new JCheckBox();
    JTextField tf_difftag_perc = new JTextField();
    JLabel lb_title_perc = new JLabel();
    JLabel lb_artist_perc = new JLabel();
    JLabel lb_album_perc = new JLabel();
    JLabel lb_filename_perc = new JLabel();
    JLabel lb_difftag = new JLabel();
    JPanel pan4_output = new JPanel();
    JTextField tf_difftagdir = new JTextField();
    JTextField tf_doubledir = new JTextField();
    JTextField tf_notagdir = new JTextField();
    JTextField tf_outfn = new JTextField();
    JRadioButton ra_playlist = new JRadioButton();
    JRadioButton ra_batch = new JRadioButton();
    JLabel lb_difftagdir = new JLabel();
    JLabel lb_doubledir = new JLabel();

    JButton bu_outfn = new JButton();
    JLabel lb_notagdir = new JLabel();
    JLabel lb_outfn = new JLabel();
    JLabel lb_outfmt = new JLabel();
    JButton bu_notagdir = new JButton();
    JButton bu_doubledir = new JButton();
    JButton bu_difftagdir = new JButton();
    JComboBox co_encoutfn = new JComboBox();
    JPanel pan2_choose = new JPanel();
    JCheckBox cb_notag = new JCheckBox();
    JCheckBox cb_difftag = new JCheckBox();
    JCheckBox cb_doublefiles = new JCheckBox();
    JLabel lb_ueb_panel2 = new JLabel();
    JCheckBox cb_cross = new JCheckBox();
    JLabel lb_difftag_perc = new JLabel();
    JLabel lb_filename_fmt = new JLabel();
    JTextField tf_filename_fmt = new JTextField();
    JLabel lb_ueb_panel3 = new JLabel();
    JCheckBox cb_doscopy = new JCheckBox();
    JCheckBox cb_dosdelete = new JCheckBox();
    JLabel lb_ueb_panel4 = new JLabel();
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel pan1_srcdir = new JPanel();
    JLabel lb_ueb_panel1 = new JLabel();
    JButton bu_del_src = new JButton();
    JButton bu_add_src = new JButton();
    JScrollPane sp_srcdir = new JScrollPane();
    /**
     * Host panel with a BorderLayout whose CENTER slot holds the step panel being shown;
     * togglePanel changes what sits in that slot.
     */
    JPanel pan_leer = new JPanel();
    /**
     * Bottom strip with absolute positions: back button, progress bar, next button and the
     * scrolling status text.
     */
    JPanel pan_status = new JPanel();
    JScrollPane sp_status = new JScrollPane();
    /**
     * Read-only status text in a fixed-width font, placed inside sp_status at the end of jbInit.
     */
    JTextArea ta_status = new JTextArea();
    JButton bu_back = new JButton();
    JButton bu_next = new JButton();
    BorderLayout borderLayout2 = new BorderLayout();
    JTextArea ta_srcdir = new JTextArea();
    /**
     * Makes the batch, playlist and execute radio buttons mutually exclusive. No button is
     * selected until setDataPanel_4 or a user click selects one.
     */
    ButtonGroup ra_group_1 = new ButtonGroup();
    TitledBorder titledBorder1;
    JButton bu_info = new JButton();
    /**
     * Progress bar in the status strip. This class only places it; no code here sets its value.
     */
    JProgressBar progbar = new JProgressBar();
    JCheckBox cb_m3udouble = new JCheckBox();
    /**
     * Read-only field on step 4. setDataPanel_4 clears it each time the step is entered.
     */
    JTextField tf_endtime = new JTextField();
    JButton bu_extappl = new JButton();
    JRadioButton ra_execute = new JRadioButton();
    JCheckBox cb_title_ignbracket = new JCheckBox();
    JCheckBox cb_artist_ignbracket = new JCheckBox();
    JCheckBox cb_album_ignbracket = new JCheckBox();
    JCheckBox cb_filename_ignbracket = new JCheckBox();
    Font font1 = cb_album.getFont();
    Font font2 = cb_album.getFont();
    Font font3 = cb_album.getFont();
    JCheckBox cb_difftag_ignnumb = new JCheckBox();
    JCheckBox cb_difftag_ignbracket = new JCheckBox();

    //Construct the frame
    public MainFrame() {
        // Turns on window events so processWindowEvent below receives them, including
        // WINDOW_CLOSING.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        try {
            // Builds every control before anything is written to the status area or to the panels.
            jbInit();
            gl.putLine("Initialisierung laden...");
            // The "OK!" text is appended only when readInitialisation returns true; on false the
            // status line is left without it.
            if (ini.readInitialisation()) {
                gl.appendLine("OK!");
            }
            // Step 1 is placed in pan_leer by hand here, matching panel_id's start value of 1;
            // every later swap goes through togglePanel.
            pan_leer.add(pan1_srcdir, BorderLayout.CENTER);
            pan1_srcdir.setVisible(true);
            setDataPanel_1();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        // The content pane gets a BorderLayout: pan_leer fills the centre and pan_status the south
        // edge, which is added near the end of this method.
        contentPane = (JPanel) this.getContentPane();
        titledBorder1 = new TitledBorder("");
        contentPane.setLayout(borderLayout1);
        // Fixed 566 by 412 size and no resizing, because every panel below uses absolute setBounds
        // positions that would not adapt to a different size.
        this.setResizable(false);
        this.setSize(new Dimension(566, 412));
        this.setTitle("DoubleMP3Finder");
        // On close, this listener saves the current step through this_windowClosing.
        // processWindowEvent calls super first, so the listener runs before System.exit.
        this.addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                this_windowClosing(e);
            }
        });

        // Null layout: each control on the match panel keeps exactly the rectangle passed to
        // setBounds, and its preferred and minimum sizes play no part in placement.
        pan3_def.setLayout(null);
        tf_title_perc.setBorder(BorderFactory.createLineBorder(Color.black));
        tf_title_perc.setMinimumSize(new Dimension(4, 15));
        tf_title_perc.setPreferredSize(new Dimension(2, 15));
        tf_title_perc.setBounds(new Rectangle(119, 58, 31, 22));
        cb_title.setBorder(BorderFactory.createLineBorder(Color.black));
        cb_title.setToolTipText("ID3 TAG (Titel)");
        cb_title.setText("Titel");
        cb_title.setBounds(new Rectangle(20, 60, 86, 25));
        tf_artist_perc.setBorder(BorderFactory.createLineBorder(Color.black));
        tf_artist_perc.setMinimumSize(new Dimension(4, 15));
        tf_artist_perc.setPreferredSize(new Dimension(2, 15));
        tf_artist_perc.setBounds(new Rectangle(119, 83, 31, 22));
        cb_artist.setBounds(new Rectangle(20, 82, 89, 25));
        cb_artist.setBorder(BorderFactory.createLineBorder(Color.black));
        cb_artist.setToolTipText("ID3 TAG (Künstler)");
        cb_artist.setText("Künstler");
        cb_album.setBorder(BorderFactory.createLineBorder(Color.black));
        cb_album.setToolTipText("ID3 TAG (Album)");
        cb_album.setText("Album");
        cb_album.setBounds(new Rectangle(20, 106, 89, 25));
        cb_filename.setBorder(BorderFactory.createLineBorder(Color.black));
        cb_filename.setToolTipText("Check über Dateinamen");
        cb_filename.setText("Dateinamen");
        cb_filename.setBounds(new Rectangle(20, 131, 92, 25));
        tf_album_perc.setBorder(BorderFactory.createLineBorder(Color.black));
        tf_album_perc.setMinimumSize(new Dimension(4, 15));
        tf_album_perc.setPreferredSize(new Dimension(2, 15));
        tf_album_perc.setBounds(new Rectangle(119, 108, 31, 22));
        tf_filename_perc.setBorder(BorderFactory.createLineBorder(Color.black));
        tf_filename_perc.setMinimumSize(new Dimension(4, 15));
        tf_filename_perc.setPreferredSize(new Dimension(2, 15));
        tf_filename_perc.setBounds(new Rectangle(119, 133, 31, 22));
        cb_title_ignnumb.setFont(new Font("Arial", Font.PLAIN, 10));
        cb_title_ignnumb.setBorder(BorderFactory.createLineBorder(Color.black));
        cb_title_ignnumb.setText("Ziffern ignorieren");
        cb_title_ignnumb.setBounds(new Rectangle(300, 59, 117, 25));
        cb_artist_ignnumb.setFont(new Font("Arial", Font.PLAIN, 10));
        cb_artist_ignnumb.setBorder(BorderFactory.createLineBorder(Color.black));
        cb_artist_ignnumb.setText("Ziffern ignorieren");
        cb_artist_ignnumb.setBounds(new Rectangle(300, 85, 117, 25));
        cb_album_ignnumb.setFont(new Font("Arial", Font.PLAIN, 10));
        cb_album_ignnumb.setBorder(BorderFactory.createLineBorder(Color.black));
        cb_album_ignnumb.setText("Ziffern ignorieren");
        cb_album_ignnumb.setBounds(new Rectangle(300, 109, 117, 25));
        cb_filename_ignnumb.setFont(new Font("Arial", Font.PLAIN, 10));
        cb_filename_ignnumb.setBorder(BorderFactory.createLineBorder(Color.black));
        cb_filename_ignnumb.setText("Ziffern ignorieren");
        cb_filename_ignnumb.setBounds(new Rectangle(300, 135, 118, 19));
        tf_difftag_perc.setBorder(BorderFactory.createLineBorder(Color.black));
        tf_difftag_perc.setMinimumSize(new Dimension(4, 15));
        tf_difftag_perc.setPreferredSize(new Dimension(2, 15));
        tf_difftag_perc.setBounds(new Rectangle(119, 199, 31, 22));
        lb_title_perc.setText("% bei Übereinstimmung");
        lb_title_perc.setBounds(new Rectangle(154, 60, 136, 17));
        lb_artist_perc.setText("% bei Übereinstimmung");
        lb_artist_perc.setBounds(new Rectangle(154, 85, 136, 17));
        lb_album_perc.setText("% bei Übereinstimmung");
        lb_album_perc.setBounds(new Rectangle(154, 110, 136, 17));
        lb_filename_perc.setText("% bei Übereinstimmung");
        lb_filename_perc.setBounds(new Rectangle(154, 135, 136, 17));
        lb_difftag.setText("Differenz");
        lb_difftag.setBounds(new Rectangle(57, 202, 54, 17));

        // Output panel, also with a null layout. Its radio buttons install listeners that switch
        // gl.outfmt and the output file extension as soon as they are clicked.
        pan4_output.setLayout(null);
        tf_difftagdir.setBounds(new Rectangle(174, 226, 212, 24));
        tf_difftagdir.setBorder(BorderFactory.createLineBorder(Color.black));
        tf_difftagdir.setToolTipText("Verzeichnis für das Kopieren der gefundenen Dateien");
        tf_doubledir.setBounds(new Rectangle(174, 198, 212, 24));
        tf_doubledir.setBorder(BorderFactory.createLineBorder(Color.black));
        tf_doubledir.setToolTipText("Verzeichnis für das Kopieren der gefundenen Dateien");
        tf_notagdir.setBorder(BorderFactory.createLineBorder(Color.black));
        tf_notagdir.setToolTipText("Verzeichnis für das Kopieren der gefundenen Dateien");
        tf_notagdir.setBounds(new Rectangle(174, 169, 212, 24));
        tf_outfn.setBorder(BorderFactory.createLineBorder(Color.black));
        tf_outfn.setToolTipText("Ausgabedatei");
        tf_outfn.setBounds(new Rectangle(174, 140, 212, 24));
        ra_playlist.setBorder(BorderFactory.createLineBorder(Color.black));
        ra_playlist.setText("Playlist (m3u)");
        ra_playlist.setToolTipText("M3U Playlist schreiben");
        ra_playlist.setBounds(new Rectangle(283, 50, 108, 27));
        ra_playlist.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ra_playlist_actionPerformed(e);
            }
        });
        ra_batch.setBorder(BorderFactory.createLineBorder(Color.black));
        ra_batch.setText("DOS-Batch");
        ra_batch.setToolTipText("DOS-Batchdatei schreiben");
        ra_batch.setBounds(new Rectangle(173, 52, 84, 25));
        ra_batch.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ra_batch_actionPerformed(e);
            }
        });
        lb_difftagdir.setToolTipText("");
        lb_difftagdir.setText("Abweichung v. ID3 TAG");
        lb_difftagdir.setBounds(new Rectangle(34, 231, 137, 17));
        lb_doubledir.setBounds(new Rectangle(66, 203, 99, 17));
        lb_doubledir.setText("doppelte Dateien");
        lb_doubledir.setToolTipText("");
        bu_outfn.setText("...");
        bu_outfn.setBounds(new Rectangle(392, 140, 43, 24));
        bu_outfn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bu_outfn_actionPerformed(e);
            }
        });
        lb_notagdir.setToolTipText("");
        lb_notagdir.setText("ohne ID3 TAG");
        lb_notagdir.setBounds(new Rectangle(84, 172, 81, 17));
        lb_outfn.setText("Outputdatei");
        lb_outfn.setBounds(new Rectangle(96, 144, 69, 17));
        lb_outfmt.setText("Ausgabe als");
        lb_outfmt.setBounds(new Rectangle(89, 56, 77, 17));
        bu_notagdir.setBounds(new Rectangle(392, 169, 43, 24));
        bu_notagdir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bu_notagdir_actionPerformed(e);
            }
        });
        bu_notagdir.setText("...");
        bu_doubledir.setBounds(new Rectangle(392, 198, 43, 24));
        bu_doubledir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bu_doubledir_actionPerformed(e);
            }
        });
        bu_doubledir.setText("...");
        bu_difftagdir.setBounds(new Rectangle(392, 227, 43, 24));
        bu_difftagdir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bu_difftagdir_actionPerformed(e);
            }
        });
        bu_difftagdir.setText("...");
        // Encoding choice for the output file. Its items are added at the end of jbInit, and
        // setVisibilityPanel_4 picks a default based on the output format.
        co_encoutfn.setBorder(BorderFactory.createLineBorder(Color.black));
        co_encoutfn.setToolTipText("Ausgabeformat");
        co_encoutfn.setBounds(new Rectangle(443, 141, 88, 23));
        pan2_choose.setLayout(null);
        cb_notag.setText("Dateien ohne ID3 TAG");
        cb_notag.setBounds(new Rectangle(138, 88, 149, 28));
        cb_difftag.setBounds(new Rectangle(138, 134, 320, 28));
        cb_difftag.setText("Dateien mit Unterschied im ID3 TAG und Dateinamen");
        cb_doublefiles.setBounds(new Rectangle(138, 174, 149, 28));
        cb_doublefiles.setText("doppelte Dateien");
        lb_ueb_panel2.setBounds(new Rectangle(27, 22, 288, 17));
        lb_ueb_panel2.setText("Welche Dateien wollen Sie ermitteln");
        lb_ueb_panel2.setFont(new Font("Dialog", Font.BOLD, 16));
        cb_cross.setBounds(new Rectangle(20, 155, 150, 25));
        cb_cross.setText("Crosscheck ( intensiv )");
        cb_cross.setBorder(BorderFactory.createLineBorder(Color.black));
        cb_cross.setToolTipText("Check über ID3 TAG und Dateinamen");
        lb_difftag_perc.setText("% bei Übereinstimmung");
        lb_difftag_perc.setBounds(new Rectangle(154, 200, 136, 17));
        lb_filename_fmt.setText("Dateiformat");
        lb_filename_fmt.setBounds(new Rectangle(46, 227, 70, 17));
        tf_filename_fmt.setBounds(new Rectangle(119, 225, 306, 22));
        tf_filename_fmt.setPreferredSize(new Dimension(2, 15));
        tf_filename_fmt.setToolTipText("Konstanten %TITLE%, %ARTIST% und %ALBUM% möglich");
        tf_filename_fmt.setMinimumSize(new Dimension(4, 15));
        tf_filename_fmt.setBorder(BorderFactory.createLineBorder(Color.black));
        lb_ueb_panel3.setBounds(new Rectangle(33, 23, 155, 17));
        lb_ueb_panel3.setText("Match Definitionen");
        lb_ueb_panel3.setFont(new Font("Dialog", Font.BOLD, 16));
        cb_doscopy.setText("Datei kopieren");
        cb_doscopy.setToolTipText("Datei in das jeweilige Verzeichnis kopieren");
        cb_doscopy.setBounds(new Rectangle(175, 89, 142, 25));
        cb_dosdelete.setBounds(new Rectangle(175, 109, 146, 25));
        cb_dosdelete.setText("Originaldatei löschen");
        cb_dosdelete.setToolTipText("Datei löschen");
        lb_ueb_panel4.setBounds(new Rectangle(29, 23, 171, 17));
        lb_ueb_panel4.setText("Ergebniss ausgeben");
        lb_ueb_panel4.setFont(new Font("Dialog", Font.BOLD, 16));
        pan2_choose.setToolTipText("");
        pan1_srcdir.setLayout(null);
        lb_ueb_panel1.setFont(new Font("Dialog", Font.BOLD, 16));
        lb_ueb_panel1.setText("MP3 Verzeichnisse auswählen");
        lb_ueb_panel1.setBounds(new Rectangle(25, 23, 248, 17));
        bu_del_src.setBounds(new Rectangle(25, 119, 98, 24));
        bu_del_src.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bu_del_src_actionPerformed(e);
            }
        });
        bu_del_src.setText("löschen");
        bu_del_src.setPreferredSize(new Dimension(95, 20));
        bu_del_src.setMinimumSize(new Dimension(95, 25));
        bu_del_src.setMaximumSize(new Dimension(95, 25));
        bu_add_src.setMaximumSize(new Dimension(95, 25));
        bu_add_src.setMinimumSize(new Dimension(95, 25));
        bu_add_src.setPreferredSize(new Dimension(95, 20));
        bu_add_src.setText("hinzufügen");
        bu_add_src.setBounds(new Rectangle(25, 91, 98, 24));
        bu_add_src.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bu_add_src_actionPerformed(e);
            }
        });

        // Scroll pane for the source-directory text area. Each non-blank line of that area becomes
        // one source directory in getDataPanel_1.
        sp_srcdir.setBounds(new Rectangle(137, 91, 394, 134));
        pan_leer.setLayout(borderLayout2);
        pan_status.setPreferredSize(new Dimension(60, 120));
        pan_status.setLayout(null);
        sp_status.setBorder(null);
        sp_status.setBounds(new Rectangle(5, 34, 549, 79));
        bu_back.setText("zurück");
        bu_back.setBounds(new Rectangle(6, 2, 79, 27));
        bu_back.setMargin(new Insets(2, 2, 2, 2));
        bu_back.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bu_back_actionPerformed(e);
            }
        });
        bu_next.setText("weiter");
        bu_next.setBounds(new Rectangle(477, 3, 77, 26));
        bu_next.setMargin(new Insets(2, 2, 2, 2));
        bu_next.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bu_next_actionPerformed(e);
            }
        });

        // White background, etched border and no editing; the text is written through gl.putLine
        // and gl.appendLine rather than by typing.
        ta_status.setBackground(Color.white);
        ta_status.setBorder(BorderFactory.createEtchedBorder());
        ta_status.setEditable(false);
        ta_status.setFont(new Font("Courier New", Font.PLAIN, 12));
        bu_info.setText("Info");
        bu_info.setBounds(new Rectangle(25, 199, 98, 24));
        bu_info.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bu_info_actionPerformed(e);
            }
        });
        progbar.setBorder(BorderFactory.createEtchedBorder());
        progbar.setBounds(new Rectangle(89, 10, 383, 15));

        cb_m3udouble.setText("Paare ausgeben");
        cb_m3udouble.setToolTipText("bei doppelten Dateien beide ausgeben");
        cb_m3udouble.setBounds(new Rectangle(323, 89, 120, 22));
        tf_endtime.setBorder(BorderFactory.createEtchedBorder());
        tf_endtime.setCaretColor(Color.gray);
        tf_endtime.setEditable(false);
        tf_endtime.setBounds(new Rectangle(443, 170, 88, 23));

        bu_extappl.setBounds(new Rectangle(443, 227, 89, 24));
        bu_extappl.setToolTipText(
                "externes Tool für die Weiterverarbeitung starten");
        bu_extappl.setMargin(new Insets(2, 2, 2, 2));
        bu_extappl.setText("externes Tool");
        bu_extappl.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bu_extappl_actionPerformed(e);
            }
        });
        ra_execute.setToolTipText("Dateien direkt löschen & kopieren");
        ra_execute.setText("Ausführen");
        ra_execute.setBounds(new Rectangle(399, 52, 91, 23));
        ra_execute.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ra_execute_actionPerformed(e);
            }
        });
        cb_title_ignbracket.setFont(new Font("Arial", Font.PLAIN, 10));
        cb_title_ignbracket.setText("Klammern ignorieren");
        cb_title_ignbracket.setBounds(new Rectangle(418, 59, 144, 23));
        cb_artist_ignbracket.setFont(new Font("Arial", Font.PLAIN, 10));
        cb_artist_ignbracket.setText("Klammern ignorieren");
        cb_artist_ignbracket.setBounds(new Rectangle(418, 86, 146, 20));
        cb_album_ignbracket.setFont(new Font("Arial", Font.PLAIN, 10));
        cb_album_ignbracket.setText("Klammern ignorieren");
        cb_album_ignbracket.setBounds(new Rectangle(418, 108, 145, 23));
        cb_filename_ignbracket.setFont(new Font("Arial", Font.PLAIN, 10));
        cb_filename_ignbracket.setText("Klammern ignorieren");
        cb_filename_ignbracket.setBounds(new Rectangle(418, 132, 146, 23));
        cb_difftag_ignnumb.setFont(new Font("Arial", Font.PLAIN, 10));
        cb_difftag_ignnumb.setBorder(BorderFactory.createLineBorder(Color.black));
        cb_difftag_ignnumb.setText("Ziffern ignorieren");
        cb_difftag_ignnumb.setBounds(new Rectangle(300, 199, 118, 19));
        cb_difftag_ignbracket.setFont(new Font("Arial", Font.PLAIN, 10));
        cb_difftag_ignbracket.setText("Klammern ignorieren");
        cb_difftag_ignbracket.setBounds(new Rectangle(418, 196, 146, 23));
        // The remaining calls attach the controls to their step panels. Only pan1_srcdir is placed
        // in pan_leer at startup; the others get there through togglePanel.
        pan2_choose.add(cb_difftag, null);
        pan2_choose.add(cb_notag, null);
        pan2_choose.add(cb_doublefiles, null);
        pan2_choose.add(lb_ueb_panel2, null);
        pan4_output.add(lb_ueb_panel4, null);
        pan4_output.add(tf_outfn, null);
        pan4_output.add(cb_doscopy, null);
        pan4_output.add(cb_dosdelete, null);
        pan4_output.add(tf_notagdir, null);
        pan4_output.add(tf_doubledir, null);
        pan4_output.add(lb_doubledir, null);
        pan4_output.add(lb_notagdir, null);
        pan4_output.add(lb_outfn, null);
        pan4_output.add(bu_outfn, null);
        pan4_output.add(bu_notagdir, null);
        pan4_output.add(bu_doubledir, null);
        pan4_output.add(co_encoutfn, null);
        pan4_output.add(tf_difftagdir, null);
        pan4_output.add(bu_difftagdir, null);
        pan4_output.add(ra_batch, null);
        pan4_output.add(lb_outfmt, null);
        pan4_output.add(tf_endtime, null);
        pan4_output.add(bu_extappl);
        pan4_output.add(lb_difftagdir, null);
        pan4_output.add(ra_execute);
        pan4_output.add(ra_playlist, null);
        pan4_output.add(cb_m3udouble, null);

        pan3_def.add(lb_ueb_panel3, null);
        pan3_def.add(cb_title, null);
        pan3_def.add(tf_title_perc, null);
        pan3_def.add(tf_artist_perc, null);
        pan3_def.add(tf_album_perc, null);
        pan3_def.add(cb_album, null);
        pan3_def.add(tf_filename_perc, null);
        pan3_def.add(cb_filename, null);
        pan3_def.add(cb_cross, null);
        pan3_def.add(cb_artist, null);
        pan3_def.add(tf_difftag_perc, null);
        pan3_def.add(lb_filename_fmt, null);
        pan3_def.add(tf_filename_fmt, null);
        pan3_def.add(lb_difftag, null);
        pan3_def.add(cb_filename_ignbracket, null);
        pan3_def.add(cb_difftag_ignbracket);
        pan3_def.add(cb_album_ignbracket, null);
        pan3_def.add(cb_artist_ignbracket, null);
        pan3_def.add(cb_title_ignbracket, null);
        pan3_def.add(lb_difftag_perc, null);
        pan3_def.add(lb_filename_perc, null);
        pan3_def.add(lb_title_perc, null);
        pan3_def.add(lb_artist_perc, null);
        pan3_def.add(lb_album_perc, null);
        pan3_def.add(cb_title_ignnumb, null);
        pan3_def.add(cb_difftag_ignnumb);
        pan3_def.add(cb_filename_ignnumb, null);
        pan3_def.add(cb_album_ignnumb, null);
        pan3_def.add(cb_artist_ignnumb, null);

        pan1_srcdir.add(lb_ueb_panel1, null);
        pan1_srcdir.add(sp_srcdir, null);
        pan1_srcdir.add(bu_add_src, null);
        pan1_srcdir.add(bu_info, null);
        pan1_srcdir.add(bu_del_src, null);
        // The text area goes into the scroll pane's viewport so long lists of directories can
        // scroll.
        sp_srcdir.getViewport().add(ta_srcdir, null);
        contentPane.add(pan_leer, BorderLayout.CENTER);
        contentPane.add(pan_status, BorderLayout.SOUTH);
        pan_status.add(bu_back, null);
        pan_status.add(bu_next, null);
        pan_status.add(progbar, null);
        pan_status.add(sp_status, null);
        sp_status.getViewport().add(ta_status, null);
        // The group is filled only after all three radio buttons are configured. From now on,
        // selecting one clears the other two.
        ra_group_1.add(ra_batch);
        ra_group_1.add(ra_playlist);
        ra_group_1.add(ra_execute);
        // Exactly two encodings are offered. setVisibilityPanel_4 selects "Cp850" for BAT and
        // "Cp1252" for M3U and EXE by these exact strings.
        co_encoutfn.addItem("Cp850");
        co_encoutfn.addItem("Cp1252");
        // Hidden on step 1 because there is no earlier step. bu_next_actionPerformed shows it when
        // step 2 opens, and bu_back_actionPerformed hides it again on the way back to step 1.
        bu_back.setVisible(false);
    }

    //Overridden so we can exit when window is closed
    protected void processWindowEvent(WindowEvent e) {
        // The superclass call delivers the event to the registered window listener first, so
        // this_windowClosing saves the settings before the exit below runs.
        super.processWindowEvent(e);
        // JFrame only hides itself on close by default; this explicit exit ends the whole process
        // once the close has been handled.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            System.exit(0);
        }
    }

    /**
     * Shows an open dialog and returns a string chosen by mod: "d" allows only directories and
     * returns the absolute path, while "df" and "f" return just the selected item's name without
     * its folder. Cancelling, or any other mod value, returns an empty string; callers check for
     * that and then leave their field unchanged.
     */
    String showFileDialog(String mod) {
        String rs = "";
        // The chooser starts at the working directory, and the setCurrentDirectory call below then
        // replaces that start with s_directory.
        JFileChooser fd = new JFileChooser(".");
        fd.setDialogTitle("Verzeichnis auswählen");
        if (mod.equals("d")) {
            fd.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        }
        else {
            fd.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        }
        // s_directory starts as a non-null string and is only reassigned from getParent. The
        // chooser therefore reopens in the folder above the last directory chosen.
        if (s_directory != null) {
            fd.setCurrentDirectory(new File(s_directory));
        }
        if (fd.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File file = fd.getSelectedFile();
            if (file != null) {
                // Only directory picks update s_directory. Picking a plain file in "df" mode
                // leaves the remembered folder as it was.
                if (file.isDirectory()) {
                    s_directory = file.getParent();
                }
                // Example: picking folder "music" inside "/data" returns "/data/music" for "d",
                // while "df" returns just "music".
                if (mod.equals("d")) {
                    rs = file.getAbsolutePath();
                }
                else if (mod.equals("df")) {
                    rs = file.getName();
                }
                else if (mod.equals("f")) {
                    rs = file.getName();
                }
            }
        }
        // Always returns a non-null string, so callers can test length() directly.
        return rs;
    }

    /**
     * Hides src and puts des in pan_leer's CENTER slot. BorderLayout only swaps its reference to
     * the centre component, and src stays a child of pan_leer, so hiding it keeps the old panel
     * from still painting at its last bounds.
     */
    private void togglePanel(JPanel src, JPanel des) {
        // Hiding src before showing des keeps two step panels from being visible together.
        src.setVisible(false);
        // Adding a component that is already a child of pan_leer moves it rather than adding a
        // copy, so repeated back and forth does not pile up children.
        pan_leer.add(des, BorderLayout.CENTER);
        des.setVisible(true);
    }

    /**
     * Goes one step back. It first saves the current panel into gl without running
     * checkPlausiPanel_n, so partly filled or inconsistent input is kept and not rejected. If
     * saving fails (only step 3 can fail, on a bad percent number) the step does not change.
     */
    void bu_back_actionPerformed(ActionEvent e) {

        // No case 1: the back button is hidden on step 1, and any other panel_id value does
        // nothing.
        switch (panel_id) {
        case 2:
            // Saving before leaving lets setDataPanel_2 fill step 2 the next time the user moves
            // forward again.
            if (getDataPanel_2()) {
                togglePanel(pan2_choose, pan1_srcdir);
                setDataPanel_1();
                bu_back.setVisible(false);
                panel_id = 1;
            }
            break;
        case 3:
            if (getDataPanel_3()) {
                togglePanel(pan3_def, pan2_choose);
                setDataPanel_2();
                panel_id = 2;
            }
            break;
        case 4:
            if (getDataPanel_4()) {
                togglePanel(pan4_output, pan3_def);
                setDataPanel_3();
                // Restores the label used on steps 1 to 3, since step 4 may relabel the next
                // button while it is shown.
                bu_next.setText("weiter");
                panel_id = 3;
            }
            break;
        }

    }

    /**
     * Goes one step forward, or on step 4 starts a run. On each step the panel is read into gl and
     * then checked; only when both succeed is the next panel swapped in, filled from gl and
     * panel_id moved on. Failed checks have already shown their own error dialog.
     */
    void bu_next_actionPerformed(ActionEvent e) {
        switch (panel_id) {
        case 1:
            // Short-circuit order matters: a check only runs after a successful read, so it never
            // works on values left over from an earlier visit.
            if (getDataPanel_1() && checkPlausiPanel_1()) {
                togglePanel(pan1_srcdir, pan2_choose);
                setDataPanel_2();
                bu_back.setVisible(true);
                panel_id = 2;
            }
            break;
        case 2:
            if (getDataPanel_2() && checkPlausiPanel_2()) {
                togglePanel(pan2_choose, pan3_def);
                setDataPanel_3();
                setVisibilityPanel_3();
                panel_id = 3;
            }
            break;
        case 3:
            // setVisibilityPanel_3 runs after setDataPanel_3, so controls are filled first and
            // then disabled or enabled for the file groups chosen on step 2.
            if (getDataPanel_3() && checkPlausiPanel_3()) {
                togglePanel(pan3_def, pan4_output);
                // The stored encoding is restored by setDataPanel_4 after the format default.
                setVisibilityPanel_4();
                // setDataPanel_4 selects the stored format's radio button and calls that button's
                // handler, which runs setVisibilityPanel_4 again before the stored encoding is put
                // back.
                setDataPanel_4();
                gl.toggleSearchButton();
                panel_id = 4;
            }
            break;
        // Step 4 has no next panel: each click reads the output settings again and then calls
        // list.Start, either after the output checks or, while gl.is_running is set, after a
        // confirmation.
        case 4:
            if (getDataPanel_4()) {
                // While a run is flagged as running, no output checks are made; the user is only
                // asked to confirm before list.Start is called.
                if (gl.is_running) {
                    String mess = "Wollen Sie wirklich Abbrechen?";
                    int rc = JOptionPane.showConfirmDialog(this, mess, "Hinweis", JOptionPane.YES_NO_OPTION);
                    // gl.is_running is read again after the modal dialog returns, so the call is
                    // skipped if the flag was cleared while the dialog was open.
                    if (gl.is_running && rc == JOptionPane.YES_OPTION) {
                        list.Start();
                    }
                }
                else if (checkPlausiPanel_4()) {
                    list.Start();
                }
            }
            break;
        }
    }

    /**
     * Rebuilds gl.srcdir from the text area, one entry per non-blank line, each trimmed and tagged
     * "1". Example: the text "a\n  \n b \n" gives two entries, "a" and "b". Duplicate lines become
     * duplicate entries. Any exception while reading is written to the status area and returns
     * false.
     */
    private boolean getDataPanel_1() {
        try {
            StringArea sa = new StringArea(ta_srcdir.getText());
            // Clearing first makes repeated calls (forward, back, window close) replace the list
            // rather than append to it.
            gl.srcdir.clear();
            String line;
            while ((line = sa.getLine()) != null) {
                // Lines made only of whitespace are skipped, including the blank line
                // bu_add_src_actionPerformed adds when its dialog is cancelled.
                if (line.trim().length() > 0) {
                    gl.srcdir.addElement(new SrcDir(line.trim(), "1"));
                }
            }
            return true;
        }
        catch (Exception ex) {
            gl.appendLine("ERROR: " + ex);
            return false;
        }
    }

    /**
     * Writes each stored directory on its own line, ending with a newline; this is the same line
     * format getDataPanel_1 reads back.
     */
    private void setDataPanel_1() {
        ta_srcdir.setText("");
        for (int i = 0; i < gl.srcdir.size(); i++) {
            SrcDir dir = (SrcDir) gl.srcdir.elementAt(i);
            ta_srcdir.append(dir.Dir + "\n");
        }
    }

    /**
     * Blocks the move to step 2 when the list is empty or when any directory fails gl.existDir.
     * The check stops at the first missing directory, and the message does not say which one it
     * was.
     */
    private boolean checkPlausiPanel_1() {
        if (gl.srcdir.size() == 0) {
            String mess = "Es ist kein Verzeichnis vorhanden !";
            JOptionPane.showMessageDialog(this, mess, "Fehler", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Checks every entry in order, so a single bad line rejects the whole list.
        for (int i = 0; i < gl.srcdir.size(); i++) {
            SrcDir dir = (SrcDir) gl.srcdir.elementAt(i);
            if (!gl.existDir(dir.Dir)) {
                String mess = "Mindestens ein Verzeichnis existiert nicht !";
                JOptionPane.showMessageDialog(this, mess, "Fehler", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }

    /**
     * Copies the three file-group checkboxes into the gl filter flags, which later decide what is
     * enabled and required on steps 3 and 4.
     */
    private boolean getDataPanel_2() {
        try {
            gl.filter_notag = cb_notag.isSelected();
            gl.filter_difftag = cb_difftag.isSelected();
            gl.filter_double = cb_doublefiles.isSelected();
            return true;
        }
        catch (Exception ex) {
            gl.appendLine("ERROR: " + ex);
            return false;
        }
    }

    /**
     * Sets the three checkboxes from the gl filter flags, the reverse of getDataPanel_2.
     */
    private void setDataPanel_2() {
        cb_notag.setSelected(gl.filter_notag);
        cb_difftag.setSelected(gl.filter_difftag);
        cb_doublefiles.setSelected(gl.filter_double);
    }

    /**
     * At least one of the three file groups must be chosen; otherwise steps 3 and 4 would have
     * nothing enabled to configure.
     */
    private boolean checkPlausiPanel_2() {
        if (!gl.filter_notag && !gl.filter_difftag && !gl.filter_double) {
            String mess = "Es ist keine Auswahl getroffen wurden !";
            JOptionPane.showMessageDialog(this, mess, "Fehler", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Copies the match panel into gl. The percent fields are parsed with Integer.parseInt but not
     * range-checked here; checkPlausiPanel_3 does that. Fields assigned before a failing parse
     * keep their new values.
     */
    private boolean getDataPanel_3() {
        try {
            gl.match_title = cb_title.isSelected();
            gl.match_title_perc = Integer.parseInt(tf_title_perc.getText());
            // Inverted on purpose: the checkbox means "ignore digits", while the gl flag is true
            // when digits take part in matching. The same holds for every _numb and _bracket pair
            // below.
            gl.match_title_numb = !cb_title_ignnumb.isSelected();
            gl.match_title_bracket = !cb_title_ignbracket.isSelected();
            gl.match_artist = cb_artist.isSelected();
            gl.match_artist_perc = Integer.parseInt(tf_artist_perc.getText());
            gl.match_artist_numb = !cb_artist_ignnumb.isSelected();
            gl.match_artist_bracket = !cb_artist_ignbracket.isSelected();
            gl.match_album = cb_album.isSelected();
            gl.match_album_perc = Integer.parseInt(tf_album_perc.getText());
            gl.match_album_numb = !cb_album_ignnumb.isSelected();
            gl.match_album_bracket = !cb_album_ignbracket.isSelected();
            gl.match_fn = cb_filename.isSelected();
            gl.match_fn_perc = Integer.parseInt(tf_filename_perc.getText());
            gl.match_fn_numb = !cb_filename_ignnumb.isSelected();
            gl.match_fn_bracket = !cb_filename_ignbracket.isSelected();
            gl.match_cross = cb_cross.isSelected();
            // Parsed even when step 2 did not choose this group and the field is disabled, so bad
            // text here still blocks leaving step 3.
            gl.match_difftag_perc = Integer.parseInt(tf_difftag_perc.getText());
            gl.match_difftag_numb = !cb_difftag_ignnumb.isSelected();
            gl.match_difftag_bracket = !cb_difftag_ignbracket.isSelected();
            gl.match_fn_fmt = tf_filename_fmt.getText();
            return true;
        }
        catch (NumberFormatException ex) {
            String mess = "Prozentwerte müssen ganzzahlig zwischen 0 und 100 sein !";
            JOptionPane.showMessageDialog(this, mess, "Fehler", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        catch (Exception ex2) {
            String mess = "Mindestens eine Eingabe ist falsch !";
            JOptionPane.showMessageDialog(this, mess, "Fehler", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * Fills the match panel from gl, the reverse of getDataPanel_3. Each "ignore" checkbox is set
     * to the negation of its gl flag, and the integers are turned into text with the "" + value
     * form.
     */
    private void setDataPanel_3() {
        cb_title.setSelected(gl.match_title);
        tf_title_perc.setText("" + gl.match_title_perc);
        // Negated for the same reason getDataPanel_3 inverts on read; the two must stay mirror
        // images, or each round trip would flip the setting.
        cb_title_ignnumb.setSelected(!gl.match_title_numb);
        cb_title_ignbracket.setSelected(!gl.match_title_bracket);
        cb_artist.setSelected(gl.match_artist);
        tf_artist_perc.setText("" + gl.match_artist_perc);
        cb_artist_ignnumb.setSelected(!gl.match_artist_numb);
        cb_artist_ignbracket.setSelected(!gl.match_artist_bracket);
        cb_album.setSelected(gl.match_album);
        tf_album_perc.setText("" + gl.match_album_perc);
        cb_album_ignnumb.setSelected(!gl.match_album_numb);
        cb_album_ignbracket.setSelected(!gl.match_album_bracket);
        cb_filename.setSelected(gl.match_fn);
        tf_filename_perc.setText("" + gl.match_fn_perc);
        cb_filename_ignnumb.setSelected(!gl.match_fn_numb);
        cb_filename_ignbracket.setSelected(!gl.match_fn_bracket);
        cb_cross.setSelected(gl.match_cross);
        tf_difftag_perc.setText("" + gl.match_difftag_perc);
        cb_difftag_ignnumb.setSelected(!gl.match_difftag_numb);
        cb_difftag_ignbracket.setSelected(!gl.match_difftag_bracket);
        tf_filename_fmt.setText(gl.match_fn_fmt);
    }

    /**
     * Checks the rules for each file group chosen on step 2 and stops at the first violation,
     * showing one error dialog. Groups that were not chosen are not checked at all.
     */
    private boolean checkPlausiPanel_3() {
        // Files without tags can only be judged on title, artist or album, so at least one of
        // these must be ticked; the file-name option does not count here.
        if (gl.filter_notag && !gl.match_title && !gl.match_artist && !gl.match_album) {
            String mess = "Es muss ein Titel, Künstler oder Album ausgewählt werden !";
            JOptionPane.showMessageDialog(this, mess, "Fehler", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Percent ranges are checked only for selected criteria. Example: match_title on with 120
        // fails, while an unticked artist field holding 500 passes.
        if (gl.filter_double) {
            if (!gl.match_title && !gl.match_artist && !gl.match_album && !gl.match_fn) {
                String mess = "Es muss Titel, Künstler, Album oder Dateinamen ausgewählt werden !";
                JOptionPane.showMessageDialog(this, mess, "Fehler", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            else {
                // Both 0 and 100 are allowed; only values outside that closed range are rejected.
                if (gl.match_title && (gl.match_title_perc < 0 || gl.match_title_perc > 100)) {
                    String mess = "Der Prozentwert beim Titel ist falsch ! ( 0% - 100% )";
                    JOptionPane.showMessageDialog(this, mess, "Fehler", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                if (gl.match_artist && (gl.match_artist_perc < 0 || gl.match_artist_perc > 100)) {
                    String mess = "Der Prozentwert beim Künstler ist falsch ! ( 0% - 100% )";
                    JOptionPane.showMessageDialog(this, mess, "Fehler", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                if (gl.match_album && (gl.match_album_perc < 0 || gl.match_album_perc > 100)) {
                    String mess = "Der Prozentwert beim Album ist falsch ! ( 0% - 100% )";
                    JOptionPane.showMessageDialog(this, mess, "Fehler", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                if (gl.match_fn && (gl.match_fn_perc < 0 || gl.match_fn_perc > 100)) {
                    String mess = "Der Prozentwert beim Dateinamen ist falsch ! ( 0% - 100% )";
                    JOptionPane.showMessageDialog(this, mess, "Fehler", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                // A cross check also needs at least one tag field; file name alone is not enough.
                if (gl.match_cross && !gl.match_title && !gl.match_artist && !gl.match_album) {
                    String mess = "Bei einem Crosscheck muss Titel, Künstler oder Album ausgewählt werden !";
                    JOptionPane.showMessageDialog(this, mess, "Fehler", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        }
        // The difference check needs a valid percent and a non-empty file-name format. The message
        // lists the placeholders the format may use.
        if (gl.filter_difftag) {
            if (gl.match_difftag_perc < 0 || gl.match_difftag_perc > 100) {
                String mess = "Der Prozentwert bei Differenz ist falsch ! ( 0% - 100% )";
                JOptionPane.showMessageDialog(this, mess, "Fehler", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Only an empty format is rejected; a format made only of spaces passes this check.
            if (gl.match_fn_fmt.length() == 0) {
                String mess = "Das Dateiformat wurde nicht eingegeben !" +
                    "\n%TITLE%, %ARTIST%, %ALBUM%";
                JOptionPane.showMessageDialog(this, mess, "Fehler", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }

    /**
     * Copies the output panel into gl. It never fails: rc stays true, so callers' checks on its
     * result always pass.
     */
    private boolean getDataPanel_4() {
        boolean rc = true;
        // If no radio button is selected, gl.outfmt keeps its earlier value rather than being
        // cleared.
        if (ra_batch.isSelected()) {
            gl.outfmt = "BAT";
        }
        else if (ra_playlist.isSelected()) {
            gl.outfmt = "M3U";
        }
        else if (ra_execute.isSelected()) {
            gl.outfmt = "EXE";
        }
        gl.doscopy = cb_doscopy.isSelected();
        gl.dosdelete = cb_dosdelete.isSelected();
        gl.m3udouble = cb_m3udouble.isSelected();
        gl.outfn = tf_outfn.getText();
        gl.notagdir = tf_notagdir.getText();
        gl.doubledir = tf_doubledir.getText();
        gl.difftagdir = tf_difftagdir.getText();
        // The cast matches the items, since the combo box only ever holds the two encoding strings
        // added in jbInit.
        gl.encfiletyp = (String) co_encoutfn.getSelectedItem();
        return rc;
    }

    /**
     * Fills the output panel from gl. The format comparison ignores case, so a stored "bat" still
     * selects the batch button. The radio handlers are called directly with a null event because
     * setSelected does not fire their action listeners; they need no event and reset extension and
     * enabled state themselves.
     */
    private void setDataPanel_4() {
        if (gl.outfmt.equalsIgnoreCase("BAT")) {
            ra_batch.setSelected(true);
            // The handler also rewrites gl.outfmt in canonical upper case and may change the
            // extension in tf_outfn; that text is then replaced by gl.outfn a few lines later.
            ra_batch_actionPerformed(null);
        }
        else if (gl.outfmt.equalsIgnoreCase("M3U")) {
            ra_playlist.setSelected(true);
            ra_playlist_actionPerformed(null);
        }
        else if (gl.outfmt.equalsIgnoreCase("EXE")) {
            ra_execute.setSelected(true);
            ra_execute_actionPerformed(null);
        }
        cb_doscopy.setSelected(gl.doscopy);
        cb_dosdelete.setSelected(gl.dosdelete);
        cb_m3udouble.setSelected(gl.m3udouble);
        tf_outfn.setText(gl.outfn);
        tf_notagdir.setText(gl.notagdir);
        tf_doubledir.setText(gl.doubledir);
        tf_difftagdir.setText(gl.difftagdir);
        // Runs after the handler above, so the stored encoding replaces the default the handler
        // set. A value that is not in the list leaves the default in place.
        co_encoutfn.setSelectedItem(gl.encfiletyp);
        tf_endtime.setText("");
    }

    /**
     * Rules checked before a run: an output file name is always required; for BAT and EXE the copy
     * target directories are also required, but only for the chosen groups and only when copying
     * is ticked. The else-if chain reports just the first missing directory, and the delete prompt
     * is reached only when no directory is missing.
     */
    private boolean checkPlausiPanel_4() {
        if (gl.outfn.length() == 0) {
            String mess = "Der Dateiname für die Outputdatei fehlt!";
            JOptionPane.showMessageDialog(this, mess, "Fehler", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        else {
            // The playlist format skips every directory and delete check, because copying and
            // deleting are disabled for it on this panel.
            if (gl.outfmt.equalsIgnoreCase("BAT") || gl.outfmt.equalsIgnoreCase("EXE")) {
                // Example: difference filter on, copy ticked, difference directory empty: rejected
                // here, even though other directories may also be missing.
                if (gl.filter_difftag && gl.doscopy && gl.difftagdir.length() == 0) {
                    String mess = "Der Verzeichnisname für unterschiedliche Dateien (Name/ID3 TAG) fehlt!";
                    JOptionPane.showMessageDialog(this, mess, "Fehler", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                else if (gl.filter_double && gl.doscopy && gl.doubledir.length() == 0) {
                    String mess = "Der Verzeichnisname für doppelte Dateien fehlt!";
                    JOptionPane.showMessageDialog(this, mess, "Fehler", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                else if (gl.filter_notag && gl.doscopy && gl.notagdir.length() == 0) {
                    String mess = "Der Verzeichnisname für Dateien ohne ID3 TAG fehlt!";
                    JOptionPane.showMessageDialog(this, mess, "Fehler", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                else if (gl.dosdelete && gl.outfmt.equalsIgnoreCase("EXE")) {
                    String mess = "Es werden ggf. Dateien gelöscht, möchten Sie fortfahren?";
                    int rc = JOptionPane.showConfirmDialog(this, mess, "Hinweis", JOptionPane.YES_NO_OPTION);
                    // only an explicit "yes" may lead to files being deleted
                    if (rc != JOptionPane.YES_OPTION) return false;
                }
            }
        }
        return true;
    }

    /**
     * Appends one chosen directory as a new line. The existing text passes through
     * StringArea.removeEmptyLines first.
     */
    void bu_add_src_actionPerformed(ActionEvent e) {
        StringArea sa = new StringArea(ta_srcdir.getText());
        // A cancelled dialog returns "", which adds a blank line; the next add or delete runs
        // removeEmptyLines again, and getDataPanel_1 skips blank lines anyway.
        String s = sa.removeEmptyLines() + showFileDialog("d") + "\n";
        ta_srcdir.setText(s);
    }

    /**
     * Removes the selected text from the directory list and then rebuilds the text through
     * StringArea.removeEmptyLines. Selecting part of a line removes only that part.
     */
    void bu_del_src_actionPerformed(ActionEvent e) {
        // Replacing the selection with an empty string deletes exactly what is marked; with
        // nothing selected, the text stays unchanged.
        ta_srcdir.replaceSelection("");
        StringArea sa = new StringArea(ta_srcdir.getText());
        String s = sa.removeEmptyLines();
        ta_srcdir.setText(s);
    }

    /**
     * Opens the info dialog owned by this frame.
     */
    void bu_info_actionPerformed(ActionEvent e) {
        MainFrame_Infodialog info = new MainFrame_Infodialog(this);
        info.show();
    }

    /**
     * Disables every control on the match panel, then enables only those needed by the file groups
     * chosen on step 2. Starting from all disabled makes sure controls enabled on an earlier visit
     * are switched off again when the user changes the selection.
     */
    void setVisibilityPanel_3() {
        Component cl[] = pan3_def.getComponents();
        for (int i = 0; i < cl.length; i++)
            cl[i].setEnabled(false);
        lb_ueb_panel3.setEnabled(true);
        // Without tags, only the title, artist and album checkboxes matter; their percent fields
        // stay disabled unless the duplicates group below enables them.
        if (gl.filter_notag) {
            cb_title.setEnabled(true);
            cb_artist.setEnabled(true);
            cb_album.setEnabled(true);
        }
        if (gl.filter_difftag) {
            tf_difftag_perc.setEnabled(true);
            cb_difftag_ignnumb.setEnabled(true);
            cb_difftag_ignbracket.setEnabled(true);
            tf_filename_fmt.setEnabled(true);
            lb_difftag.setEnabled(true);
            lb_filename_fmt.setEnabled(true);
            lb_difftag_perc.setEnabled(true);
        }
        // The duplicates group needs every criterion, its percent field, the ignore options and
        // the cross check. It also enables the three checkboxes the notag branch may have turned
        // on.
        if (gl.filter_double) {
            cb_title.setEnabled(true);
            tf_title_perc.setEnabled(true);
            cb_title_ignnumb.setEnabled(true);
            cb_title_ignbracket.setEnabled(true);
            cb_artist.setEnabled(true);
            tf_artist_perc.setEnabled(true);
            cb_artist_ignnumb.setEnabled(true);
            cb_artist_ignbracket.setEnabled(true);
            cb_album.setEnabled(true);
            tf_album_perc.setEnabled(true);
            cb_album_ignnumb.setEnabled(true);
            cb_album_ignbracket.setEnabled(true);
            cb_filename.setEnabled(true);
            tf_filename_perc.setEnabled(true);
            cb_filename_ignnumb.setEnabled(true);
            cb_filename_ignbracket.setEnabled(true);
            cb_cross.setEnabled(true);
            lb_title_perc.setEnabled(true);
            lb_artist_perc.setEnabled(true);
            lb_album_perc.setEnabled(true);
            lb_filename_perc.setEnabled(true);
        }
    }

    /**
     * Puts the chosen item's name into the output file field. Mode "df" returns only the name,
     * without its folder, and a cancelled dialog leaves the field as it was.
     */
    void bu_outfn_actionPerformed(ActionEvent e) {
        String fn = showFileDialog("df");
        // An empty result means the dialog was cancelled or nothing was chosen.
        if (fn.length() > 0)
            tf_outfn.setText(fn);
    }

    /**
     * Same pattern as the other directory buttons: mode "d" returns an absolute path, and an empty
     * result keeps the current text.
     */
    void bu_notagdir_actionPerformed(ActionEvent e) {
        String dir = showFileDialog("d");
        if (dir.length() > 0)
            tf_notagdir.setText(dir);
    }

    void bu_doubledir_actionPerformed(ActionEvent e) {
        String dir = showFileDialog("d");
        if (dir.length() > 0)
            tf_doubledir.setText(dir);
    }

    void bu_difftagdir_actionPerformed(ActionEvent e) {
        String dir = showFileDialog("d");
        if (dir.length() > 0)
            tf_difftagdir.setText(dir);
    }

    /**
     * Switches to batch output: sets gl.outfmt, changes a trailing ".m3u" or ".log" on the output
     * name to ".bat" and refreshes which controls are enabled.
     */
    void ra_batch_actionPerformed(ActionEvent e) {
        gl.outfmt = "BAT";
        // Example: "result.m3u" becomes "result.bat". The $ anchors make sure only the end of the
        // name is changed.
        tf_outfn.setText(tf_outfn.getText().replaceAll("(.m3u$|.log$)", ".bat"));
        setVisibilityPanel_4();
    }

    /**
     * Switches to playlist output; a trailing ".bat" or ".log" becomes ".m3u", e.g. "result.bat"
     * becomes "result.m3u".
     */
    void ra_playlist_actionPerformed(ActionEvent e) {
        gl.outfmt = "M3U";
        tf_outfn.setText(tf_outfn.getText().replaceAll("(.bat$|.log$)", ".m3u"));
        setVisibilityPanel_4();
    }

    /**
     * Switches to direct execution; a trailing ".bat" or ".m3u" becomes ".log", e.g. "result.m3u"
     * becomes "result.log".
     */
    public void ra_execute_actionPerformed(ActionEvent e) {
        gl.outfmt = "EXE";
        tf_outfn.setText(tf_outfn.getText().replaceAll("(.bat$|.m3u$)", ".log"));
        setVisibilityPanel_4();
    }

    /**
     * Disables all output controls, then enables the shared ones, the copy and delete options for
     * BAT and EXE, and the directory rows of the file groups chosen on step 2. It also overwrites
     * the encoding choice with the format's default, which is why setDataPanel_4 restores the
     * stored encoding after calling it.
     */
    void setVisibilityPanel_4() {
        Component cl[] = pan4_output.getComponents();
        // Disabling first clears what an earlier format or filter choice had enabled.
        for (int i = 0; i < cl.length; i++)
            cl[i].setEnabled(false);
        lb_ueb_panel4.setEnabled(true);
        lb_outfmt.setEnabled(true);
        ra_batch.setEnabled(true);
        ra_playlist.setEnabled(true);
        ra_execute.setEnabled(true);
        tf_outfn.setEnabled(true);
        lb_outfn.setEnabled(true);
        bu_outfn.setEnabled(true);
        co_encoutfn.setEnabled(true);
        cb_m3udouble.setEnabled(true);
        bu_extappl.setEnabled(true);
        tf_endtime.setEnabled(true);
        // Disabling copy and delete for M3U leaves their checked state alone; getDataPanel_4 still
        // stores it, and checkPlausiPanel_4 ignores it for that format.
        if (gl.outfmt.equalsIgnoreCase("BAT")) {
            co_encoutfn.setSelectedItem("Cp850");
            cb_doscopy.setEnabled(true);
            cb_dosdelete.setEnabled(true);
        }
        else if (gl.outfmt.equalsIgnoreCase("M3U")) {
            co_encoutfn.setSelectedItem("Cp1252");
            cb_doscopy.setEnabled(false);
            cb_dosdelete.setEnabled(false);
        }
        else if (gl.outfmt.equalsIgnoreCase("EXE")) {
            co_encoutfn.setSelectedItem("Cp1252");
            cb_doscopy.setEnabled(true);
            cb_dosdelete.setEnabled(true);
        }
        // Each directory row is enabled only when its file group was chosen on step 2, in line
        // with the checks in checkPlausiPanel_4.
        if (gl.filter_notag) {
            tf_notagdir.setEnabled(true);
            lb_notagdir.setEnabled(true);
            bu_notagdir.setEnabled(true);
        }
        if (gl.filter_double) {
            tf_doubledir.setEnabled(true);
            lb_doubledir.setEnabled(true);
            bu_doubledir.setEnabled(true);
        }
        if (gl.filter_difftag) {
            tf_difftagdir.setEnabled(true);
            lb_difftagdir.setEnabled(true);
            bu_difftagdir.setEnabled(true);
        }
    }

    /**
     * Starts the external program configured for the selected format, with "%FILE%" in its command
     * replaced by the absolute path of the output file. The format is read from the radio buttons,
     * not from gl.outfmt. When no program is configured, an error names the matching ini key and
     * nothing is run.
     */
    public void bu_extappl_actionPerformed(ActionEvent e) {

        String mess = "";
        String prog = "";
        String outfn = "";

        ra_batch.updateUI();
        ra_playlist.updateUI();
        ra_execute.updateUI();
        // With no radio button selected, prog stays empty and the method ends without running
        // anything or showing a message.
        if (ra_batch.isSelected()) {
            if (gl.extapplbat.length() == 0) {
                mess = "Es wurde kein Programm für diesen Typ konfiguriert. " +
                    "Bitte geben Sie unter EXTERN_APPL_BAT\n" +
                    "in der DoubleMP3Finder.ini einen Programmpfad ein!";
                JOptionPane.showMessageDialog(this, mess, "Fehler", JOptionPane.ERROR_MESSAGE);
            }
            else
                prog = gl.extapplbat;
        }
        else if (ra_playlist.isSelected()) {
            if (gl.extapplm3u.length() == 0) {
                mess = "Es wurde kein Programm für diesen Typ konfiguriert. " +
                    "Bitte geben Sie unter EXTERN_APPL_M3U\n" +
                    "in der DoubleMP3Finder.ini einen Programmpfad ein!";
                JOptionPane.showMessageDialog(this, mess, "Fehler", JOptionPane.ERROR_MESSAGE);
            }
            else
                prog = gl.extapplm3u;
        }
        else if (ra_execute.isSelected()) {
            if (gl.extappllog.length() == 0) {
                mess = "Es wurde kein Programm für diesen Typ konfiguriert. " +
                    "Bitte geben Sie unter EXTERN_APPL_LOG\n" +
                    "in der DoubleMP3Finder.ini einen Programmpfad ein!";
                JOptionPane.showMessageDialog(this, mess, "Fehler", JOptionPane.ERROR_MESSAGE);
            }
            else
                prog = gl.extappllog;
        }
        // prog is non-empty only when a format is selected and its program is configured.
        if (prog.length() > 0) {
            // A relative name in the output field is resolved against the process's working
            // directory. Example: "out.bat" becomes that directory plus "out.bat".
            outfn = new File(tf_outfn.getText()).getAbsolutePath();
            // Every "%FILE%" in the configured command is replaced; a command without the
            // placeholder runs unchanged.
            String cmd = new StringArea(prog).Replace("%FILE%", outfn);
            try {
                // Runtime.exec(String) splits the command at whitespace into the program and its
                // arguments, and it does not wait for the program to end.
                Runtime.getRuntime().exec(cmd);
            }
            catch (Exception ex) {
                mess = "Es gab einen Fehler beim Ausführen der externen Applikation: " + cmd + " Error: " + ex;
                JOptionPane.showMessageDialog(this, mess, "Fehler", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * On close, saves the current step's controls into gl and writes the settings. Failed reads
     * are ignored, so the write still happens; on step 3 a bad percent shows its dialog first and
     * keeps the fields already parsed.
     */
    void this_windowClosing(WindowEvent e) {
        // Only the panel being shown is read; the other steps were saved into gl when the user
        // left them.
        switch (panel_id) {
        case 1:
            getDataPanel_1();
            break;
        case 2:
            getDataPanel_2();
            break;
        case 3:
            getDataPanel_3();
            break;
        case 4:
            getDataPanel_4();
            break;
        default:
            break;
        }
        // Runs on every close, after the current panel is saved, so the written settings include
        // the latest edits from that panel.
        ini.writeInitialisation();
    }
}
