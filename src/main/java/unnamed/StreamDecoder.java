package unnamed;

/**
 * Reads bytes from a slice of an array, inflating them (zlib, through ZStream) when the slice is
 * compressed. Bytes past the end of the data read as 0.
 */
public final class StreamDecoder {
    private ZStream stream;
    private byte data[];
    private int pos;
    private int end;

    /**
     * A compressed slice is read only through the inflater; an uncompressed one is copied from
     * data between pos and end.
     */
    public StreamDecoder(byte data[], int offset, int length, boolean compressed) {
        if (compressed) {
            stream = new ZStream();
            stream.inflateInit();
            stream.nextIn = data;
            stream.nextInIndex = offset;
            stream.availIn = length;
        } else {
            this.data = data;
            this.pos = offset;
            this.end = offset + length;
        }
    }

    /** Fills the first len bytes of buf. */
    public void read(byte buf[], int len) {
        int got;
        if (stream != null) {
            stream.nextOut = buf;
            stream.nextOutIndex = 0;
            stream.availOut = len;
            while (stream.availOut > 0) {
                int before = stream.availOut;
                int ret = stream.inflate(0);
                // Stops on any result but Z_OK, or when a pass produced no output, so a spent
                // input cannot loop forever.
                if (ret != InflateState.Z_OK || stream.availOut == before) {
                    break;
                }
            }
            got = len - stream.availOut;
        } else {
            // Clamped to 0 once pos has reached end; with 3 bytes left and len 10, got is 3.
            got = Math.max(0, Math.min(len, end - pos));
            System.arraycopy(data, pos, buf, 0, got);
            pos += got;
        }
        // Whatever was not produced reads as 0, so buf always holds len defined bytes.
        for (int i = got; i < len; i++) {
            buf[i] = 0;
        }
    }

    public void close() {
        if (stream != null) {
            stream.inflateEnd();
            // Cleared so that a second close does nothing.
            stream = null;
        }
    }
}
