package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that writes into a fixed byte array from its start, so results can replace the
 * input they were read from.
 */
public final class ByteSink extends OutputStream {
    private final byte[] buffer;
    private int count;

    public ByteSink(byte[] buffer) {
        this.buffer = buffer;
    }

    public void write(int b) throws IOException {
        if (count >= buffer.length) {
            throw new IOException("ByteSink full");
        }
        buffer[count++] = (byte) b;
    }

    public void write(byte[] b, int off, int len) throws IOException {
        // Checked against the remaining room, so count + len cannot overflow. Nothing is copied
        // when the data does not fit.
        if (len > buffer.length - count) {
            throw new IOException("ByteSink full");
        }
        System.arraycopy(b, off, buffer, count, len);
        count += len;
    }
}
