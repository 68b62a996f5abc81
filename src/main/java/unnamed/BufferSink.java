package unnamed;

/**
 * Char sink that appends to a StringBuffer.
 */
public final class BufferSink extends CharSink {
    private final StringBuffer buffer;

    public BufferSink(StringBuffer buffer) {
        this.buffer = buffer;
    }

    public void writeString(String s) {
        buffer.append(s);
    }

    public void writeChar(char ch) {
        buffer.append(ch);
    }
}
