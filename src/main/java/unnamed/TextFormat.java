package unnamed;

/**
 * The script TextFormat object: character and paragraph attributes, each null while unset, that
 * setTextFormat and HTML text lay over a field's own. Sizes and margins are in points/pixels,
 * colours 0xRRGGBB, align one of "left", "center", "right", "justify".
 */
public class TextFormat extends ScriptObject {
    /**
     * These ids index NAMES and values, are the property ids, and follow the constructor's
     * argument order.
     */
    private static final int FONT = 0;
    private static final int SIZE = 1;
    private static final int COLOR = 2;
    private static final int BOLD = 3;
    private static final int ITALIC = 4;
    private static final int UNDERLINE = 5;
    private static final int URL = 6;
    private static final int TARGET = 7;
    private static final int ALIGN = 8;
    private static final int LEFT_MARGIN = 9;
    private static final int RIGHT_MARGIN = 10;
    private static final int INDENT = 11;
    private static final int LEADING = 12;
    private static final String[] NAMES = {
        "font", "size", "color", "bold", "italic", "underline", "url", "target", "align", "leftMargin",
        "rightMargin", "indent", "leading"
    };
    /**
     * alignIndex returns an index into this array and applyTo stores it as LayoutContext.align, so
     * this order must match LayoutContext's codes.
     */
    private static final String[] ALIGNS = {"left", "right", "center", "justify"};
    public static PropertyTable propertyTable;

    /**
     * null means the attribute is unset.
     */
    private Object[] values = new Object[NAMES.length];

    static {
        PropertyDef[] defs = new PropertyDef[NAMES.length];
        for (int i = 0; i < NAMES.length; i++) {
            defs[i] = new PropertyDef(NAMES[i], i, PropertyDef.PROPERTY | PropertyDef.WRITABLE);
        }
        // Properties not listed here are looked up in ScriptObject's table.
        propertyTable = new PropertyTable(defs, ScriptObject.propertyTable);
    }

    /**
     * An instance; new ConstructorFunction(scope, new TextFormat(objectPrototype, null)) is the class.
     */
    public TextFormat(ScriptObject proto, ConstructorFunction ctor) {
        super(proto, ctor);
    }

    public int getClassId() {
        return 18;
    }

    public PropertyTable getPropertyTable() {
        return propertyTable;
    }

    public ScriptObject create(ConstructorFunction ctor) {
        return new TextFormat(this, ctor);
    }

    /**
     * new TextFormat(font, size, color, bold, italic, underline, url, target, align, leftMargin,
     * rightMargin, indent, leading); missing arguments stay unset.
     */
    public void construct(Arguments args) {
        // Arguments past the thirteenth are ignored.
        for (int i = 0; i < args.count && i < NAMES.length; i++) {
            setProperty(i, args.get(i));
        }
    }

    public Object getProperty(int id) {
        if (id < 0 || id >= NAMES.length) {
            return super.getProperty(id);
        }
        // An unset attribute reads as script null.
        return values[id] == null ? Values.NULL : values[id];
    }

    /**
     * undefined and null unset the attribute; an unknown align is ignored.
     */
    public void setProperty(int id, Object v) {
        if (id < 0 || id >= NAMES.length) {
            super.setProperty(id, v);
            return;
        }
        // null, undefined and script null all unset the attribute.
        if (v == null || v == Values.UNDEFINED || v == Values.NULL) {
            values[id] = null;
            return;
        }
        switch (id) {
            case FONT:
            case URL:
            case TARGET:
                values[id] = Values.toStringValue(v);
                break;
            case BOLD:
            case ITALIC:
            case UNDERLINE:
                // Stored as the shared Boolean constants.
                values[id] = Values.toBoolean(v) ? Boolean.TRUE : Boolean.FALSE;
                break;
            case ALIGN:
                // setAlign keeps the previous value when the name is unknown.
                setAlign(Values.toStringValue(v));
                break;
            default:
                // size, color, the margins, indent and leading are kept as Integer.
                values[id] = new Integer(Values.toInt(v));
                break;
        }
    }

    /**
     * Takes every attribute of other, set or unset; a null other leaves this format as it is.
     */
    public void copyFrom(TextFormat other) {
        if (other != null) {
            // Shares the values; they are Strings, Integers and Booleans, which do not change.
            System.arraycopy(other.values, 0, values, 0, values.length);
        }
    }

    public void setFont(String font) {
        values[FONT] = font;
    }

    public void setSize(Integer size) {
        values[SIZE] = size;
    }

    public void setColor(Integer color) {
        values[COLOR] = color;
    }

    public void setBold(Boolean bold) {
        values[BOLD] = bold;
    }

    public void setItalic(Boolean italic) {
        values[ITALIC] = italic;
    }

    public void setAlign(String align) {
        if (align == null) {
            values[ALIGN] = null;
        } else if (alignIndex(align) >= 0) {
            // Any casing is accepted and stored lower-cased.
            values[ALIGN] = align.toLowerCase();
        }
    }

    public void setLeftMargin(Integer margin) {
        values[LEFT_MARGIN] = margin;
    }

    public void setRightMargin(Integer margin) {
        values[RIGHT_MARGIN] = margin;
    }

    public void setIndent(Integer indent) {
        values[INDENT] = indent;
    }

    public void setLeading(Integer leading) {
        values[LEADING] = leading;
    }

    /**
     * True when align, a margin, indent or leading is set: attributes of whole paragraphs.
     */
    public boolean hasParagraphFormat() {
        // Relies on ALIGN to LEADING being the contiguous last ids.
        for (int i = ALIGN; i <= LEADING; i++) {
            if (values[i] != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lays the set character attributes over format: points become twips, the colour keeps the
     * format's alpha.
     */
    public void applyTo(StyleSheet format) {
        if (values[FONT] != null) {
            format.applyFont((String) values[FONT]);
        }
        if (values[SIZE] != null) {
            // Points to twips: 12 becomes 240.
            format.size = ((Integer) values[SIZE]).intValue() * 20;
        }
        if (values[COLOR] != null) {
            // A format colour 0x80FFFFFF with color 0x123456 becomes 0x80123456; bits above the
            // RGB are dropped.
            format.color = (format.color & 0xFF000000) | (((Integer) values[COLOR]).intValue() & 0xFFFFFF);
        }
        if (values[BOLD] != null) {
            format.bold = ((Boolean) values[BOLD]).booleanValue();
        }
        if (values[ITALIC] != null) {
            format.italic = ((Boolean) values[ITALIC]).booleanValue();
        }
        if (values[UNDERLINE] != null) {
            format.underline = ((Boolean) values[UNDERLINE]).booleanValue();
        }
    }

    /**
     * Lays the set paragraph attributes over paragraph: pixels become twips.
     */
    public void applyTo(LayoutContext paragraph) {
        if (values[ALIGN] != null) {
            // Only known names are stored, so this is never -1.
            paragraph.align = alignIndex((String) values[ALIGN]);
        }
        if (values[LEFT_MARGIN] != null) {
            // Pixels to twips: 5 becomes 100.
            paragraph.leftMargin = ((Integer) values[LEFT_MARGIN]).intValue() * 20;
        }
        if (values[RIGHT_MARGIN] != null) {
            paragraph.rightMargin = ((Integer) values[RIGHT_MARGIN]).intValue() * 20;
        }
        if (values[INDENT] != null) {
            paragraph.indent = ((Integer) values[INDENT]).intValue() * 20;
        }
        if (values[LEADING] != null) {
            paragraph.leading = ((Integer) values[LEADING]).intValue() * 20;
        }
    }

    /**
     * LayoutContext's alignment code for a name, -1 for an unknown one.
     */
    private static int alignIndex(String align) {
        for (int i = 0; i < ALIGNS.length; i++) {
            if (ALIGNS[i].equalsIgnoreCase(align)) {
                return i;
            }
        }
        return -1;
    }
}
