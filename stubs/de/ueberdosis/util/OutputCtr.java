// Stand-in for the outside ID3v2 tag library that MP3List uses (not the library itself):
// the library's output level, which is only kept.
package de.ueberdosis.util;

public class OutputCtr {

    private static int level = 0;

    //-----------------------------------------------------------------------------------
    public static void setLevel(int level) {
        OutputCtr.level = level;
    }
}
