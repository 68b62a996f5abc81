package unnamed;

/**
 * A text format to lay over a field's own: each value left null keeps the field's. apply returns
 * a changed copy and leaves its argument as it was.
 */
public class FormatProvider {
    public String font;
    public Boolean bold;
    public Boolean italic;
    public Integer size;
    public Integer color;
    public Integer align;
    public Integer leftMargin;
    public Integer rightMargin;
    public Integer indent;
    public Integer leading;

    public FormatProvider() {}

    /** The character format with this format's font, style, size and color over it. */
    public StyleSheet apply(StyleSheet base) {
        // Works on a copy, so base stays as it was.
        StyleSheet s = new StyleSheet(base);
        if (font != null) s.applyFont(font);
        if (bold != null) s.applyFont(bold.booleanValue());
        if (italic != null) s.applyItalic(italic.booleanValue());
        // Stored as given, with no conversion or clamping.
        if (size != null) s.size = size.intValue();
        if (color != null) s.color = color.intValue();
        return s;
    }

    /** The paragraph format with this format's alignment, margins, indent and leading over it. */
    public LayoutContext apply(LayoutContext base) {
        // Same copy rule as the character format: fields left null keep base's values.
        LayoutContext p = new LayoutContext(base);
        if (align != null) p.align = align.intValue();
        if (leftMargin != null) p.leftMargin = leftMargin.intValue();
        if (rightMargin != null) p.rightMargin = rightMargin.intValue();
        if (indent != null) p.indent = indent.intValue();
        if (leading != null) p.leading = leading.intValue();
        return p;
    }
}
