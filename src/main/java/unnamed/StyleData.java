package unnamed;

/**
 * Colour stops of a gradient fill (SWF GRADIENT): spread and interpolation modes, then ratio/colour
 * pairs.
 */
public final class StyleData {
    public int spreadMode;
    public int interpolationMode;
    public int count;
    /** Position of each stop, 0..255. */
    public int ratios[];
    /** ARGB colour of each stop. */
    public int colors[];

    public void readFrom(BitReader reader, boolean alpha) {
        int head = reader.readUnsignedByte();
        // Head byte: bits 7-6 spread, 5-4 interpolation, 3-0 count, so at most 15 stops; 0x43
        // gives spread 1, interpolation 0, 3 stops.
        spreadMode = head >> 6 & 3;
        interpolationMode = head >> 4 & 3;
        count = head & 15;
        ratios = new int[count];
        colors = new int[count];
        for (int i = 0; i < count; i++) {
            ratios[i] = reader.readUnsignedByte();
            colors[i] = IntReader.readColor(reader, alpha);
        }
    }
}
