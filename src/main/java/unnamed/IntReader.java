package unnamed;

/**
 * Reads SWF colour records as ARGB ints.
 */
public final class IntReader {
    private IntReader() {
    }

    /** Reads RGB (opaque) or, with alpha set, RGBA, and returns 0xAARRGGBB. */
    public static int readColor(BitReader reader, boolean alpha) {
        // The file stores red, green, blue, then alpha, in that order.
        int r = reader.readUnsignedByte();
        int g = reader.readUnsignedByte();
        int b = reader.readUnsignedByte();
        int a = alpha ? reader.readUnsignedByte() : 0xff;
        // Without alpha the colour is opaque: r=0x12, g=0x34, b=0x56 gives 0xFF123456.
        return a << 24 | r << 16 | g << 8 | b;
    }
}
