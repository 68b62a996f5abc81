package unnamed;

/**
 * A bitmap as stored in the movie. Flags: 16 = data is a complete encoded image (PNG/JPEG...) for
 * the platform decoder; 2 = palette entries carry alpha; 8 = honour alpha. Formats for zlib data:
 * 1 = palette-indexed (colorCount entries, rows of one-byte indices padded to 4 bytes), 5 = ARGB.
 */
public class ImageData {
    public int flags;
    public byte data[];
    /**
     * The image bytes are data[offset, offset + length), not the whole array.
     */
    public int offset;
    public int length;
    public int format;
    public int colorCount;
    public int width;
    public int height;
}
