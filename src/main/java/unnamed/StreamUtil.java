package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Whole-buffer reads from streams that may return fewer bytes than asked for.
 */
public final class StreamUtil {

    /**
     * Reads exactly len bytes into buf at off. The last argument is not used (callers pass null).
     *
     * @throws EOFException if the stream ends first
     */
    public static void readFully(InputStream in, byte[] buf, int off, int len, Object unused) throws IOException {
        // A read may return fewer bytes than asked; a read of 0 bytes just loops again.
        while (len > 0) {
            int n = in.read(buf, off, len);
            if (n < 0) {
                throw new EOFException();
            }
            off += n;
            len -= n;
        }
    }

    /**
     * Reads the stream to its end. The last argument is not used (callers pass null).
     */
    public static byte[] readAll(InputStream in, Object unused) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        int n;
        // Only -1 ends the loop; an empty stream yields an empty array.
        while ((n = in.read(chunk, 0, chunk.length)) >= 0) {
            out.write(chunk, 0, n);
        }
        return out.toByteArray();
    }
}
