/*
 * Defines an editable text field read from a binary definition record. parse reads the bounds,
 * flag bits, font, colour, maximum length, layout and a variable name, builds the formats, and
 * lays out the initial text into items. The private flags word keeps the per-instance options: bit
 * 1 set from not-read-only, 2 when a name is present, 4 enabling rich text in setText, 8 set from
 * an inverted record bit, and 0x10 password. createInstance passes these bits and maxChars to each
 * EditTextInstance.
 */
package unnamed;

public final class PimCollection extends CharacterDefinition {
    public TextSink items = new TextSink();
    public String name;
    /** The formats the definition gives the field's text, before any tag; copies of them lay out
     * a new value. */
    public StyleSheet format;
    public LayoutContext paragraph;
    public ResourceProvider options;
    private int flags;
    private int maxChars;

    public PimCollection() {}
    /**
     * Builds a single-line field showing title inside area, taking its formats from style when one
     * is given; flags stay zero, so its instances get no editable, name or rich-text bits.
     */
    public PimCollection(Rect area, String title, FormatProvider style) {
        bounds.set(area);
        StyleSheet fs = new StyleSheet();
        LayoutContext pt = new LayoutContext();
        ResourceProvider cp = new ResourceProvider();
        cp.setMultiline(false);
        if (style != null) {
            fs = style.apply(fs);
            pt = style.apply(pt);
        }
        items.setText(title, fs, pt, cp);
        items.layout(bounds, new Transform());
    }

    public final ConstructorFunction getScriptClass() { return Player.instance().textFieldClass(); }
    public final DisplayObject createInstance(int depth) {
        // Bits 1, 8 and 4 go to the constructor in that order, and the password bit 0x10 comes
        // last.
        boolean password = (flags & 0x10) != 0;
        return new EditTextInstance(getOwner(), this, depth, maxChars,
            (flags & 1) != 0, (flags & 8) != 0, (flags & 4) != 0, password);
    }
    public final int parse(BitReader input, CharacterDictionary dictionary) {
        // The parent parses first, and its return value is passed back unchanged.
        int s = super.parse(input, dictionary);
        StyleSheet fs = new StyleSheet();
        LayoutContext pt = new LayoutContext();
        ResourceProvider cp = new ResourceProvider();
        bounds.read(input);
        input.alignByte();
        // flag bits are read in record order
        boolean hasText = input.readBit();
        cp.setWordWrap(input.readBit());
        cp.setMultiline(input.readBit());
        boolean password = input.readBit();
        flags = BitUtil.setFlag(flags, 0x10, password);
        boolean readOnly = input.readBit();
        flags = BitUtil.setFlag(flags, 1, !readOnly);
        boolean hasColor = input.readBit();
        boolean hasMaxLength = input.readBit();
        boolean hasFont = input.readBit();
        // The skipped bits are still consumed so that the flags after them line up with the
        // record.
        input.skipBits(2);
        boolean hasLayout = input.readBit();
        boolean bit = input.readBit();
        flags = BitUtil.setFlag(flags, 8, !bit);
        boolean border = input.readBit();
        input.skipBits(1);
        bit = input.readBit();
        flags = BitUtil.setFlag(flags, 4, bit);
        cp.setUseOutlines(input.readBit());
        if (hasFont) {
            // The id must name a FontDefinition in the dictionary, or the cast fails; the font
            // size is read only when a font is present.
            FontDefinition font = (FontDefinition) dictionary.lookup(input.readUnsignedShort(), true);
            fs.applyFont(font.face);
            fs.applyFont(font.isBold());
            fs.applyItalic(font.isItalic());
            fs.size = input.readUnsignedShort();
        }
        cp.setBackground(border);
        // One border bit turns on both the background and the border, with colours -1 and
        // 0xFF000000.
        if (border) cp.backgroundColor = -1;
        cp.setBorder(border);
        if (border) cp.borderColor = 0xFF000000;
        if (hasColor) fs.color = IntReader.readColor(input, true);
        // The max-length value is stored in maxChars and passed on to each instance.
        if (hasMaxLength) maxChars = input.readUnsignedShort();
        if (hasLayout) {
            pt.align = input.readUnsignedByte();
            pt.leftMargin = input.readUnsignedShort();
            pt.rightMargin = input.readUnsignedShort();
            pt.indent = input.readUnsignedShort();
            pt.leading = input.readUnsignedShort();
        }
        // The formats are stored before any text is set, because setText reads format, paragraph
        // and options.
        format = fs;
        paragraph = pt;
        options = cp;
        name = input.readString();
        // An empty name is stored as null and leaves bit 2 clear, so hasContent reports false.
        if (name.length() != 0) this.flags |= 2;
        else name = null;
        if (hasText) {
            setText(input.readString());
        } else {
            items.setText("", fs, pt, cp);
        }
        // Layout runs after the text is in place, against the parsed bounds.
        items.layout(bounds, new Transform());
        return s;
    }
    /**
     * Puts text into items in the definition's formats: rich text for a field with bit 4 when it
     * parses, else plain text.
     */
    public final void setText(String text) {
        boolean plain = true;
        if ((flags & 4) != 0) {
            // The parser works on copies, so the formats are still untouched for the
            // plain-text fallback when parsing fails.
            RichTextParser parser = new RichTextParser(
                items, new StyleSheet(format),
                new LayoutContext(paragraph), new ResourceProvider(options), false);
            plain = !parser.parse(text);
        }
        if (plain) items.setText(text, format, paragraph, options);
    }
    public final void writeTo(RenderContext out) { writeTo(out, 0, 0, items, out.transform, null, null); }
    /**
     * Draws text into a new DisplayState using the definition's bounds, renders it to out and then
     * paints the overlay on top if one is given; the public writeTo passes no colour transform and
     * no overlay.
     */
    private void writeTo(RenderContext out, int x, int y, TextSink text, Transform transform, ColorTransform colorTransform, Overlay overlay) {
        Rect view = this.bounds;
        DisplayState ds = new DisplayState(0);
        text.draw(ds, view, x, y, transform, colorTransform);
        ds.render(out);
        if (overlay != null) overlay.paint(out);
    }
    public final int getType() { return 8; }
    public final boolean hasContent() { return (flags & 2) != 0; }
}
