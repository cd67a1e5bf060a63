//-------------------------------------------------------------------------
/**
 * Hauptklasse für den Start der MP3 Auswertung
 */

public class DOSBatch {

    //---------------------------------------------------------------------------
    public static void main(String[] param) {
        // No MainFrame is passed, so putLine and appendLine print every status line to standard
        // output.
        GlobalData gl = new GlobalData();

        Initializer ini = new Initializer(gl);
        MP3List list = new MP3List(gl);

        gl.putLine("Initialisierung laden...");
        if (ini.readInitialisation()) {
            gl.appendLine("OK!");
        }
        gl.putLine("Initialisierung setzen...");
        // Command-line pairs are applied after the file, so they override its values; the search
        // starts only if parsing raised no exception.
        if (ini.setParameterInitialisation(param)) {
            list.Start();
        }
    }

}
