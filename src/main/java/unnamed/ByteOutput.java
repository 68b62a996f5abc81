package unnamed;

import java.io.OutputStream;

/**
 * Growable byte buffer whose array is handed on as it is (getBuffer() with size()).
 */
public final class ByteOutput extends OutputStream {
    private byte[] buffer;
    private int count;

    public ByteOutput(int capacity) {
        // A capacity of 0 or less becomes 16, so doubling can never stay at zero.
        buffer = new byte[capacity > 0 ? capacity : 16];
    }

    private void ensure(int extra) {
        if (count + extra > buffer.length) {
            // The buffer at least doubles. With 16 bytes full and 1 more needed, it grows to 32.
            byte[] grown = new byte[Math.max(buffer.length * 2, count + extra)];
            System.arraycopy(buffer, 0, grown, 0, count);
            buffer = grown;
        }
    }

    public void write(int b) {
        ensure(1);
        buffer[count++] = (byte) b;
    }

    public void write(byte[] b, int off, int len) {
        ensure(len);
        System.arraycopy(b, off, buffer, count, len);
        count += len;
    }

    public void write(byte[] b) {
        write(b, 0, b.length);
    }

    /**
     * The internal array; only its first size() bytes are written.
     */
    public byte[] getBuffer() {
        // The array may be longer than size(), and a later write can replace it with a new one.
        return buffer;
    }

    public int size() {
        return count;
    }
}
