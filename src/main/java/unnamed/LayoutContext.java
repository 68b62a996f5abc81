package unnamed;

/**
 * Paragraph format: alignment (0 left, 1 right, 2 center, 3 justify, as in DefineEditText) and
 * margins, indent and leading in twips.
 */
public final class LayoutContext {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int CENTER = 2;
    public static final int JUSTIFY = 3;

    public int align;
    public int leftMargin;
    public int rightMargin;
    public int indent;
    public int leading;

    public LayoutContext() {
    }

    /**
     * Copies each field, so changing one format afterwards leaves the other as it was.
     */
    public LayoutContext(LayoutContext other) {
        align = other.align;
        leftMargin = other.leftMargin;
        rightMargin = other.rightMargin;
        indent = other.indent;
        leading = other.leading;
    }
}
