package unnamed;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Inflate side of a ZStream. The decompression itself is handed on to java.util.zip.Inflater;
 * this class moves the stream's buffers and counters and answers with zlib's return codes.
 */
public final class InflateState {
    static final int Z_OK = 0;
    static final int Z_STREAM_END = 1;
    static final int Z_NEED_DICT = 2;
    static final int Z_STREAM_ERROR = -2;
    static final int Z_DATA_ERROR = -3;
    static final int Z_BUF_ERROR = -5;

    private Inflater inflater;

    public InflateState() {
    }

    /**
     * Starts a stream; a negative windowBits means raw deflate data without the zlib header.
     */
    public int init(ZStream z, int windowBits) {
        // Window sizes from 8 to 15 are accepted either way; the Inflater is not told the size.
        int bits = windowBits < 0 ? -windowBits : windowBits;
        if (bits < 8 || bits > 15) {
            z.msg = "invalid window size";
            return Z_STREAM_ERROR;
        }
        // true asks Inflater for raw data without the zlib header and checksum.
        inflater = new Inflater(windowBits < 0);
        z.totalIn = 0;
        z.totalOut = 0;
        z.msg = null;
        return Z_OK;
    }

    /**
     * Inflates from z.nextIn into z.nextOut as far as input and output room allow.
     */
    public static int inflate(ZStream z, int flush) {
        InflateState s = z.inflateState;
        if (s == null || s.inflater == null || z.nextOut == null || (z.nextIn == null && z.availIn != 0)) {
            return Z_STREAM_ERROR;
        }
        Inflater inf = s.inflater;
        if (inf.finished()) {
            return Z_STREAM_END;
        }
        // With no new input, inflating goes on from what the Inflater still holds.
        if (z.availIn > 0) {
            inf.setInput(z.nextIn, z.nextInIndex, z.availIn);
        }
        int before = z.availIn;
        int produced = 0;
        try {
            while (z.availOut > 0 && !inf.finished() && !inf.needsDictionary()) {
                int n = inf.inflate(z.nextOut, z.nextOutIndex, z.availOut);
                z.nextOutIndex += n;
                z.availOut -= n;
                z.totalOut += n;
                produced += n;
                // No output means the input ran out or more is needed, so stop instead of
                // spinning.
                if (n == 0) {
                    break;
                }
            }
        } catch (DataFormatException e) {
            z.msg = e.getMessage();
            return Z_DATA_ERROR;
        } finally {
            // Runs on errors too, so the counters still advance by what was read. getRemaining
            // tells how much of this call's input is left unread.
            int used = before - (before > 0 ? inf.getRemaining() : 0);
            z.nextInIndex += used;
            z.availIn -= used;
            z.totalIn += used;
        }
        if (inf.finished()) {
            return Z_STREAM_END;
        }
        if (inf.needsDictionary()) {
            return Z_NEED_DICT;
        }
        // Neither input nor output moved, which zlib reports as a stall.
        if (produced == 0 && before - z.availIn == 0) {
            return Z_BUF_ERROR;
        }
        return Z_OK;
    }

    public int end(ZStream z) {
        if (inflater != null) {
            inflater.end();
            inflater = null;
        }
        return Z_OK;
    }
}
