// Stand-in for the outside ID3v2 tag library that MP3List uses (not the library itself):
// reads the ID3v2 tag at an offset of an open file and hands its bytes to mp3agic.
package de.ueberdosis.mp3info.id3v2;

import com.mpatric.mp3agic.BufferTools;
import com.mpatric.mp3agic.ID3v2TagFactory;

import java.io.RandomAccessFile;
import java.util.Arrays;

public class ID3V2Reader {

    private final RandomAccessFile file;
    private final long offset;

    //-----------------------------------------------------------------------------------
    public ID3V2Reader(RandomAccessFile file, long offset) {
        this.file = file;
        this.offset = offset;
    }

    //-----------------------------------------------------------------------------------
    /**
     * The tag at the offset, or null when there is none or it cannot be read. The file stays
     * open, since the caller reads the ID3v1 tag from it afterwards.
     */
    public ID3V2Tag getV2Tag() {
        try {
            byte[] header = new byte[10];
            file.seek(offset);
            file.readFully(header);
            // Throws unless the header starts with "ID3" and names a known version.
            ID3v2TagFactory.sanityCheckTag(header);
            int size = BufferTools.unpackSynchsafeInteger(header[6], header[7], header[8], header[9]);
            byte[] bytes = Arrays.copyOf(header, header.length + size);
            file.readFully(bytes, header.length, size);
            return new ID3V2Tag(ID3v2TagFactory.createTag(bytes));
        } catch (Exception ex) {
            return null;
        }
    }
}
