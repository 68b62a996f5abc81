/*
 * Holds the whole-field options of a text field as public flags and ARGB colours. The copy
 * constructor copies every field one by one, so a copy can be changed without touching its source.
 * A new instance starts with every flag off, a white background colour (0xFFFFFFFF) and a black
 * border colour (0xFF000000).
 */
package unnamed;

/**
 * Options of a whole text field: line handling, outline glyphs, background and border with their
 * colours (ARGB).
 */
public final class ResourceProvider {
    public boolean multiline;
    public boolean wordWrap;
    public boolean useOutlines;
    public boolean background;
    public boolean border;
    public int backgroundColor = 0xFFFFFFFF;
    public int borderColor = 0xFF000000;

    public ResourceProvider() {
    }

    public ResourceProvider(ResourceProvider other) {
        multiline = other.multiline;
        wordWrap = other.wordWrap;
        useOutlines = other.useOutlines;
        background = other.background;
        border = other.border;
        backgroundColor = other.backgroundColor;
        borderColor = other.borderColor;
    }

    public void setMultiline(boolean on) {
        multiline = on;
    }

    public void setWordWrap(boolean on) {
        wordWrap = on;
    }

    public void setUseOutlines(boolean on) {
        useOutlines = on;
    }

    public void setBackground(boolean on) {
        background = on;
    }

    public void setBorder(boolean on) {
        border = on;
    }
}
