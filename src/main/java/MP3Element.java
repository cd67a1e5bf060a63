/*
 * Holds one scanned MP3 file's path, name, tag fields, size, version and status, plus an optional
 * list of related elements. IDs come from the static counter seq_id_el, which the no-argument and
 * seven-argument constructors read and then advance. The one-argument constructor leaves ID at 0
 * and does not touch the counter.
 */
import java.util.Vector;

//-------------------------------------------------------------------------
/**
 * Element für eine MP3 Datei
 */

public class MP3Element {

    public static final int EMPTY = 0;
    public static final int NO_TAG = 1;
    public static final int DIFF_TAG = 2;
    public static final int DOUBLE = 3;
    public static final int DOUBLE_TOP = 4;

    /**
     * Shared by all instances and not reset in this class, so IDs keep rising for the life of the
     * process.
     */
    static int seq_id_el = 0;

    int ID = 0;
    String absFileName = "";
    String FileName = "";
    String Title = "";
    String Artist = "";
    String Album = "";
    long Size = 0;
    /**
     * One of the five constants above; starts as EMPTY.
     */
    int Status = EMPTY;
    int Version = 0;
    Vector childlist = null;

    //-----------------------------------------------------------------------------------
    public MP3Element() {
        // This and the seven-argument constructor assign ID from the counter.
        ID = seq_id_el;
        seq_id_el++;
    }

    //-----------------------------------------------------------------------------------
    public MP3Element(String absFileName) {
        // ID stays 0, so elements built with this constructor all share that ID.
        this.absFileName = absFileName;
    }

    //-----------------------------------------------------------------------------------
    public MP3Element(String absFileName, String FileName, String Title, String Artist, String Album, long Size, int Version) {
        this.absFileName = absFileName;
        this.FileName = FileName;
        this.Title = Title;
        this.Artist = Artist;
        this.Album = Album;
        this.Size = Size;
        this.Version = Version;
        ID = seq_id_el;
        seq_id_el++;
    }

    //-----------------------------------------------------------------------------------
    public void copyMP3Element(MP3Element e) {
        // Copies the data fields but not ID, Status or childlist, so the target keeps its own
        // identity and children.
        absFileName = e.absFileName;
        FileName = e.FileName;
        Title = e.Title;
        Artist = e.Artist;
        Album = e.Album;
        Size = e.Size;
        Version = e.Version;
    }

    //-----------------------------------------------------------------------------------
    public void addChildElement(MP3Element e) {
        // Created on the first add; until then getChilds returns null.
        if (childlist == null) {
            childlist = new Vector();
        }
        childlist.addElement(e);
    }

    //-----------------------------------------------------------------------------------
    public void transmitChildElements(MP3Element e) {
        // Moves the children to e in their current order, then drops this element's list, so
        // getChilds here returns null afterwards. Both lists refer to the same child objects.
        if (childlist != null) {
            for (int i = 0; i < childlist.size(); i++) {
                e.addChildElement((MP3Element) childlist.get(i));
            }
            childlist = null;
        }
    }

    //-----------------------------------------------------------------------------------
    public Vector getChilds() {
        // Returns the live Vector or null, so changes the caller makes to it affect this element.
        return childlist;
    }

    //-----------------------------------------------------------------------------------
}
