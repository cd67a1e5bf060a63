//-------------------------------------------------------------------------
/**
 * Hauptklasse für den Start des Fensters
 */

public class MainApp {

    //---------------------------------------------------------------------------
    public static void main(String[] param) {
        // Creates the window and shows it; what happens after that is driven by the window's own
        // event handling.
        MainFrame frame = new MainFrame();
        frame.setVisible(true);
    }

}
