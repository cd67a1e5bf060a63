/*
 * Shows a modal, fixed-size info dialog whose labels are placed by hand in an absolute-layout
 * panel. show centers the dialog over the owner frame before displaying it. Both the OK button and
 * the window's close action dispose of the dialog.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MainFrame_Infodialog extends JDialog implements ActionListener {

  /**
   * Assigned only by the one-argument constructor. show reads its size and location to center the
   * dialog.
   */
  Frame frame = null;

  JPanel panel1 = new JPanel();
  String product = "DoubleMP3Finder";
  String version = "1.3";
  String copyright = "Copyright (c) 2005";
  String comments = "";

  JButton bu_ok = new JButton();

  BorderLayout borderLayout1 = new BorderLayout();
  JLabel la_product = new JLabel();
  JLabel la_copyright = new JLabel();
  JLabel la_place = new JLabel();
  JLabel la_version = new JLabel();

  public MainFrame_Infodialog(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    try {
      jbInit();
      pack();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public MainFrame_Infodialog(Frame frame) {
    // The title "Fehler" does not last, because jbInit, called from the constructor above, sets it
    // to "Info".
    this(frame, "Fehler", true);
    this.frame = frame;
  }

  private void jbInit() throws Exception {
    setTitle("Info");
    getContentPane().setLayout(borderLayout1);
    setResizable(false);
    setModal(true);
    // With a null layout every component needs explicit bounds, and pack relies on the preferred
    // size set here.
    panel1.setLayout(null);
    panel1.setPreferredSize(new Dimension(240, 220));
    bu_ok.setText("OK");
    bu_ok.setBounds(new Rectangle(96, 161, 51, 27));
    bu_ok.addActionListener(this);
    la_product.setFont(new Font("Dialog", Font.BOLD, 18));
    la_product.setText("MP3 Double Finder");
    la_product.setBounds(new Rectangle(35, 38, 175, 17));
    la_copyright.setText("(C) copyright by Max Muster");
    la_copyright.setBounds(new Rectangle(41, 97, 152, 17));
    la_place.setText("Salzgitter, Germany, 2006");
    la_place.setBounds(new Rectangle(45, 117, 148, 17));
    la_version.setText("Version 1.3, 27.08.2006");
    la_version.setBounds(new Rectangle(51, 61, 141, 17));
    getContentPane().add(panel1, BorderLayout.CENTER);
    panel1.add(la_product, null);
    panel1.add(la_version, null);
    panel1.add(la_copyright, null);
    panel1.add(bu_ok, null);
    panel1.add(la_place, null);
  }

    /**
     * Closing the window disposes of the dialog, just as the OK button does.
     */
    protected void processWindowEvent(WindowEvent e) {
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      cancel();
    }
    super.processWindowEvent(e);
  }


  /**
   * Example: for an 800x600 frame at (100,50) and a 240x220 dialog, the dialog is placed at
   * x=(800-240)/2+100=380 and y=(600-220)/2+50=240.
   */
  public void show() {

    Dimension dlgSize = getPreferredSize();
    Dimension frmSize = frame.getSize();
    Point loc = frame.getLocation();
    setLocation( (frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);

    super.show();
  }

  private void cancel() {
    dispose();
  }


  public void actionPerformed(ActionEvent e) {
    if( e.getSource() == bu_ok ) {
      cancel();
    }
  }


}
