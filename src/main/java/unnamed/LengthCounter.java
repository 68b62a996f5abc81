package unnamed;

/**
 * Char sink that only counts what is written, to size a buffer before the real write.
 */
public final class LengthCounter extends CharSink {
    /**
     * Counts chars as Java counts them, not bytes in any encoding.
     */
    public int length;

    public void writeString(String s) {
        length += s.length();
    }

    public void writeChar(char ch) {
        length++;
    }
}
