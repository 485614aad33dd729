/*
 * Gathers the game's fixed data in static fields: a table of stage ids, three bold system fonts,
 * parallel arrays of path, type index and enabled flag for sound effects and for music tracks, and
 * a mapping from key codes to key masks.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public abstract class Resources
{

    public static final int [] stageIds =
    new int []
    {
        10, 33, 46, 14,
        34, 11, 13, 20,
        2, 19, 29, 25,
        30, 42, 56,
        24, 26, 17,
        8, 22
    };

    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static Font bodyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    // Sound effects (objects)
    public static final String [] effectPaths =
    new String [] 
    {
        "/media/win.mid",
        "/media/loose.mid"
    };

    /**
     * Each value indexes SoundPlayer's MIME type table, so 1 selects "audio/midi" to match the
     * .mid paths above.
     */
    public static final int [] effectTypes =
    new int [] { 1, 1 };

    public static final boolean [] effectEnabled =
    new boolean [] { true, true };

    // Music theme
    public static final String  [] musicPaths =
    new String [] { "/media/track1.mid", "/media/track2.mid", "/media/track3.mid" };
    
    public static final int [] musicTypes =
    new int [] { 1, 1, 1 };
    
    public static final boolean [] musicEnabled =
    new boolean [] { true, true, true };


    // Resource related methods...

    /*
     * Maps a key code to the game's key bitmask.
     */
    public static int toKeyMask(int btn) {
        // A digit character and a negative key code on the same case share one mask value; any
        // unlisted code yields 0.
        switch (btn) {
        case -62 :
        case '6':
            return 64;
        case -61 :
        case '4':
            return 32;
        case -60 :
        case '8':
            return 16;
        case -59 :
        case '2':
            return 8;
        case -26 :
        case '5':
            return 4;
        case -12 :
            return 6291458;
        case -11 :
            return 1048577;
        case -4 :
            return 4718594;
        case -1 :
            return 524289;
        default :
            return 0;
        }
    }   
    
}
