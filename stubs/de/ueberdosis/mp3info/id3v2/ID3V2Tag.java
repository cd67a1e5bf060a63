// Stand-in for the outside ID3v2 tag library that MP3List uses (not the library itself):
// the tag that ID3V2Reader.getV2Tag returns, holding the tag parsed by mp3agic.
package de.ueberdosis.mp3info.id3v2;

import com.mpatric.mp3agic.ID3v2;

public class ID3V2Tag {

    private final ID3v2 tag;

    //-----------------------------------------------------------------------------------
    ID3V2Tag(ID3v2 tag) {
        this.tag = tag;
    }

    //-----------------------------------------------------------------------------------
    public ID3v2 getID3v2() {
        return tag;
    }
}
