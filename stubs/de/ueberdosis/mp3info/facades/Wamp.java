// Stand-in for the outside ID3v2 tag library that MP3List uses (not the library itself):
// the title, artist and album of a tag, empty where the tag has none.
package de.ueberdosis.mp3info.facades;

import com.mpatric.mp3agic.ID3v2;
import de.ueberdosis.mp3info.id3v2.ID3V2Tag;

public class Wamp {

    private final ID3v2 tag;

    //-----------------------------------------------------------------------------------
    public Wamp(ID3V2Tag tag) {
        this.tag = tag.getID3v2();
    }

    //-----------------------------------------------------------------------------------
    public String getTitle() {
        return text(tag.getTitle());
    }

    //-----------------------------------------------------------------------------------
    public String getArtist() {
        return text(tag.getArtist());
    }

    //-----------------------------------------------------------------------------------
    public String getAlbum() {
        return text(tag.getAlbum());
    }

    //-----------------------------------------------------------------------------------
    private static String text(String s) {
        return s == null ? "" : s;
    }
}
