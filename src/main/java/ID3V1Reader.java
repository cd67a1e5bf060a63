/*
 * Reads the 128-byte ID3v1 block at the end of an MP3 file and keeps its title, artist and album
 * for the getters. readID3V1Tag clears all three fields first, so after a failed read the getters
 * return empty strings rather than the previous file's values. It closes the passed file once the
 * block has been read.
 */
import java.io.RandomAccessFile;

//-------------------------------------------------------------------------
/**
 * Auslesen des ID3V1 Tags.
 */

public class ID3V1Reader {

    protected String title = "";
    protected String artist = "";
    protected String album = "";

    //-----------------------------------------------------------------------------------
    boolean readID3V1Tag(RandomAccessFile ranFile, String enctagtyp) {
        try {
            album = "";
            artist = "";
            title = "";

            byte[] bytearr = new byte[128];
            // A file shorter than 128 bytes gives a negative offset; seek throws, and the method
            // returns false with empty fields.
            ranFile.seek(ranFile.length() - 128);
            ranFile.read(bytearr, 0, 128);
            String tag = new String(bytearr, enctagtyp);

            ranFile.close();

            // The block must start with TAG, ignoring case; the three 30-character fields follow
            // at characters 3, 33 and 63.
            if (!(tag.substring(0, 3)).equalsIgnoreCase("TAG")) {
                return false;
            }

            title = NullValueTrim(tag.substring(3, 33));
            artist = NullValueTrim(tag.substring(33, 63));
            album = NullValueTrim(tag.substring(63, 93));
            return true;
        } catch (Exception ex) {
        }

        return false;
    }

    //-----------------------------------------------------------------------------------
    private String NullValueTrim(String s) {
        // Keeps characters up to the first NUL and drops the rest; trailing spaces stay. Example:
        // "Song" followed by NULs gives "Song".
        String rs = "";
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == 0) {
                break;
            }
            rs += "" + s.charAt(i);
        }
        return rs;
    }

    //-----------------------------------------------------------------------------------
    public String getTitle() {
        return title;
    }

    //-----------------------------------------------------------------------------------
    public String getArtist() {
        return artist;
    }

    //-----------------------------------------------------------------------------------
    public String getAlbum() {
        return album;
    }

    //-----------------------------------------------------------------------------------
}
