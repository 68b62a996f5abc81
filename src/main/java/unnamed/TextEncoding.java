package unnamed;

/**
 * A character encoding: its Java name, the byte-order mark that precedes text in it (empty when
 * none is written or it was not found in the data) and the most bytes one char takes.
 */
public final class TextEncoding {
    public final String name;
    /**
     * Compare by length; an empty mark means none is written.
     */
    public final byte[] bom;
    public final int maxBytesPerChar;

    public TextEncoding(String name, byte[] bom, int maxBytesPerChar) {
        this.name = name;
        this.bom = bom;
        this.maxBytesPerChar = maxBytesPerChar;
    }
}
