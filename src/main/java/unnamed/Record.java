package unnamed;

/**
 * A shape's line style (SWF LINESTYLE): width in twips and ARGB colour.
 */
public final class Record {
    public int size;
    public int color;

    /** Reads the width and an RGB colour, or RGBA with alpha set (DefineShape3). */
    public void readFrom(BitReader reader, boolean alpha) {
        // Unsigned 16-bit width, 0 to 65535 twips.
        size = reader.readUnsignedShort();
        color = IntReader.readColor(reader, alpha);
    }
}
