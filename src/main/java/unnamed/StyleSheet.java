package unnamed;

/**
 * Character format of a text run: face name, size in twips, colour (ARGB) and style. A new one
 * is 12 point opaque black "_sans".
 */
public final class StyleSheet {
    public String font = "_sans";
    /**
     * 240 twips is 12 points, at 20 twips per point.
     */
    public int size = 240;
    public int color = 0xFF000000;
    public boolean bold;
    public boolean italic;
    public boolean underline;

    public StyleSheet() {
    }

    public StyleSheet(StyleSheet other) {
        font = other.font;
        size = other.size;
        color = other.color;
        bold = other.bold;
        italic = other.italic;
        underline = other.underline;
    }

    /**
     * Takes the face name; null keeps the current one.
     */
    public void applyFont(String name) {
        if (name != null) {
            font = name;
        }
    }

    /**
     * Takes the weight of a font: bold or plain.
     */
    public void applyFont(boolean isBold) {
        bold = isBold;
    }

    public void applyItalic(boolean isItalic) {
        italic = isItalic;
    }

    public boolean equals(Object o) {
        if (!(o instanceof StyleSheet)) {
            return false;
        }
        StyleSheet s = (StyleSheet) o;
        // font must not be null; applyFont never stores null.
        return font.equals(s.font) && size == s.size && color == s.color && bold == s.bold && italic == s.italic
            && underline == s.underline;
    }

    public int hashCode() {
        // Uses only fields that equals compares, so equal sheets hash alike.
        return font.hashCode() ^ size ^ color;
    }
}
