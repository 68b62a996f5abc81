package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/**
 * One device face and style, measured with the MIDP Font of the nearest size: up to 10 pixels
 * small, up to 14 medium, above that large.
 */
public final class FontFace {
    private static Hashtable faces = new Hashtable();

    private final int face;
    private final int style;

    private FontFace(int face, int style) {
        this.face = face;
        this.style = style;
    }

    /**
     * The shared face object for a MIDP face and style.
     */
    public static FontFace get(int face, int style) {
        // MIDP style bits fit in the low 8 bits, so face and style never overlap in the key.
        Integer key = new Integer(face << 8 | style);
        FontFace f = (FontFace) faces.get(key);
        if (f == null) {
            f = new FontFace(face, style);
            faces.put(key, f);
        }
        return f;
    }

    /**
     * The MIDP font for a size in pixels.
     */
    public Font getFont(int pixels) {
        // For example, 10 pixels gives small, 11 gives medium and 15 gives large.
        int size = pixels <= 10 ? Font.SIZE_SMALL : pixels <= 14 ? Font.SIZE_MEDIUM : Font.SIZE_LARGE;
        return Font.getFont(face, style, size);
    }

    /**
     * Puts the width of text[offset, offset + length) and the font's line height into size.
     */
    public void measure(String text, int offset, int length, int pixels, TextSize size) {
        Font font = getFont(pixels);
        size.width = font.substringWidth(text, offset, length);
        // The height is the font's line height, whatever text was measured.
        size.height = font.getHeight();
    }

    public int getHeight(int pixels) {
        return getFont(pixels).getHeight();
    }
}
