package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Which device font a run uses: fontId holds the MIDP style bits (bold, italic, underlined) and
 * the face id is the MIDP face picked from the format's face name.
 */
public final class FontSpec {
    public int fontId;
    private int faceId;

    public FontSpec(StyleSheet format) {
        fontId = (format.bold ? Font.STYLE_BOLD : 0) | (format.italic ? Font.STYLE_ITALIC : 0)
            | (format.underline ? Font.STYLE_UNDERLINED : 0);
        faceId = faceFor(format.font);
    }

    public int getFaceId() {
        return faceId;
    }

    /**
     * "_typewriter" and Courier-like names are monospaced, "_system" the system face, any other
     * name proportional.
     */
    private static int faceFor(String name) {
        // "_system" is matched case-sensitively, before lowering. A null name also gets the system
        // face.
        if (name == null || name.equals("_system")) {
            return Font.FACE_SYSTEM;
        }
        String n = name.toLowerCase();
        // Matches anywhere in the name and in any case, such as a name holding "courier" or
        // "mono".
        if (n.equals("_typewriter") || n.indexOf("courier") >= 0 || n.indexOf("mono") >= 0) {
            return Font.FACE_MONOSPACE;
        }
        return Font.FACE_PROPORTIONAL;
    }
}
