/*
 * Serves one array window as an InputStream: pos moves from offset toward end, and both reads
 * return -1 once they meet.
 */
package unnamed;

import java.io.InputStream;

/**
 * Reads length bytes of an array starting at offset.
 */
public final class SliceInputStream extends InputStream {
    private byte data[];
    private int pos;
    private int end;

    public SliceInputStream(byte data[], int offset, int length) {
        this.data = data;
        this.pos = offset;
        this.end = offset + length;
    }

    public int read() {
        return pos < end ? data[pos++] & 0xff : -1;
    }

    public int read(byte buf[], int off, int len) {
        if (pos >= end) {
            return -1;
        }
        // Caps the copy at the bytes left, so a 100-byte request with 30 left returns 30.
        int n = Math.min(len, end - pos);
        System.arraycopy(data, pos, buf, off, n);
        pos += n;
        return n;
    }

    public int available() {
        return end - pos;
    }
}
