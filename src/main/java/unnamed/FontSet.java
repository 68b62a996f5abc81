package unnamed;

/**
 * A run's resolved font: colour, size in pixels and the faces it draws with. Display states
 * group tokens by it, and its colour is the key they compare.
 */
public final class FontSet {
    public int color;
    public FontSpec spec;
    private int size;
    private String name;

    public FontSet(StyleSheet format) {
        color = format.color;
        spec = new FontSpec(format);
        name = format.font;
        // At least one pixel, even when the converted size comes out as zero or below.
        size = MathUtil.toPixels(format.size);
        if (size < 1) {
            size = 1;
        }
    }

    /**
     * The face for a MIDP face id and style bits (see FontSpec).
     */
    public FontFace getFace(int faceId, int style) {
        return FontFace.get(faceId, style);
    }

    /**
     * Size in pixels; every style of the set has the same size.
     */
    public int getSize(int style) {
        // style is ignored.
        return size;
    }

    /**
     * True when both draw alike: same colour key, size, face and style.
     */
    public boolean sameAs(FontSet other) {
        // Colours compare by their ColorUtil key, so two raw values with one key count as equal.
        // Names compare null-safely.
        return other == this || other != null && ColorUtil.toKey(color) == ColorUtil.toKey(other.color) && size == other.size
            && spec.fontId == other.spec.fontId && spec.getFaceId() == other.spec.getFaceId()
            && (name == null ? other.name == null : name.equals(other.name));
    }
}
