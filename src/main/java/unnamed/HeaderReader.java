package unnamed;

/**
 * Reads the header facts of a SWF movie: version, frame size and frame count. Plain movies start
 * with "FWS"; "CWS" movies are zlib-compressed after their first 8 bytes and are inflated through
 * ZStream as far as needed.
 */
public final class HeaderReader {
    /** Bytes after the 8-byte file header that always hold the frame RECT, rate and count. */
    private static final int HEADER_ROOM = 21;

    public int version;
    public int frameCount;
    /** Uncompressed movie length as declared in the file header. */
    public int fileLength;
    /** Frame rate in 8.8 fixed point. */
    public int frameRate;

    private final byte[] data;
    private final boolean strict;
    private final boolean allowCompressed;
    private Size frameSize;
    private byte[] body;
    private int bitPos;

    /**
     * @param data the movie's bytes, from its signature on
     * @param strict if true, the declared file length must match the (inflated) movie
     * @param allowCompressed if true, "CWS" movies are accepted
     */
    public HeaderReader(byte[] data, boolean strict, boolean allowCompressed) {
        this.data = data;
        this.strict = strict;
        this.allowCompressed = allowCompressed;
    }

    /**
     * Reads the header; false if the data is not a SWF movie or is cut short.
     */
    public boolean read() {
        // Bytes 1 and 2 are checked first; byte 0 then tells plain from compressed.
        if (data == null || data.length < 8 || data[1] != 'W' || data[2] != 'S') {
            return false;
        }
        boolean compressed = data[0] == 'C';
        if (!compressed && data[0] != 'F' || compressed && !allowCompressed) {
            return false;
        }
        version = data[3] & 0xFF;
        // Little-endian 32-bit length. A value with the top bit set reads as negative and fails
        // the compressed check below.
        fileLength = (data[4] & 0xFF) | (data[5] & 0xFF) << 8 | (data[6] & 0xFF) << 16 | (data[7] & 0xFF) << 24;
        int bodyLength;
        if (compressed) {
            // Without strict, only the bytes that can hold the header are inflated. The widest
            // RECT is 5 + 4 * 31 = 129 bits, or 17 bytes, and rate and count add 2 each, giving
            // 21.
            int want = strict ? fileLength - 8 : Math.min(HEADER_ROOM, fileLength - 8);
            if (want < 0) {
                return false;
            }
            body = new byte[want];
            // May return fewer bytes when the data is cut short; the length checks below catch
            // that.
            bodyLength = inflate(body);
            if (strict && bodyLength != want) {
                return false;
            }
        } else {
            body = data;
            bodyLength = data.length;
            if (strict && data.length != fileLength) {
                return false;
            }
        }
        // The inflated body already starts after the 8-byte header.
        int start = compressed ? 0 : 8;
        bitPos = start * 8;
        int end = bodyLength * 8;
        // Each read is bounds-checked first, since readBits does not check the array.
        if (bitPos + 5 > end) {
            return false;
        }
        int nbits = readBits(5);
        if (bitPos + 4 * nbits > end) {
            return false;
        }
        int xMin = readSigned(nbits);
        int xMax = readSigned(nbits);
        int yMin = readSigned(nbits);
        int yMax = readSigned(nbits);
        // The RECT is padded to a whole byte before rate and count.
        int pos = (bitPos + 7) >> 3;
        if (pos + 4 > bodyLength) {
            return false;
        }
        // Little-endian: bytes 0x00 0x18 give 0x1800, which is 24 frames a second.
        frameRate = (body[pos] & 0xFF) | (body[pos + 1] & 0xFF) << 8;
        frameCount = (body[pos + 2] & 0xFF) | (body[pos + 3] & 0xFF) << 8;
        // Width and height in twips, from the signed edges.
        frameSize = new Size(xMax - xMin, yMax - yMin);
        return true;
    }

    public Size getFrameSize() {
        return frameSize;
    }

    /** Inflates data[8..] into out; returns the number of bytes produced. */
    private int inflate(byte[] out) {
        ZStream z = new ZStream();
        if (z.inflateInit() != InflateState.Z_OK) {
            return 0;
        }
        z.nextIn = data;
        z.nextInIndex = 8;
        z.availIn = data.length - 8;
        z.nextOut = out;
        z.nextOutIndex = 0;
        z.availOut = out.length;
        int rc = InflateState.Z_OK;
        // Stops at stream end, on an error, or when inflate reports no progress.
        while (rc == InflateState.Z_OK && z.availOut > 0) {
            rc = z.inflate(0);
        }
        z.inflateEnd();
        return z.nextOutIndex;
    }

    private int readBits(int n) {
        int v = 0;
        for (int i = 0; i < n; i++) {
            // Bits are read most significant first.
            int b = body[bitPos >> 3] >> (7 - (bitPos & 7)) & 1;
            v = (v << 1) | b;
            bitPos++;
        }
        return v;
    }

    private int readSigned(int n) {
        if (n == 0) {
            return 0;
        }
        int v = readBits(n);
        // Sign-extends the n-bit field: with n 3, the bits 110 give -2.
        return (v << (32 - n)) >> (32 - n);
    }
}
