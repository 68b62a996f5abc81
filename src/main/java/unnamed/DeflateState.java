package unnamed;

import java.util.zip.Deflater;

/**
 * Deflate side of a ZStream. The compression itself is handed on to java.util.zip.Deflater;
 * this class moves the stream's buffers and counters and answers with zlib's return codes.
 */
public final class DeflateState {
    static final int Z_FULL_FLUSH = 3;
    static final int Z_FINISH = 4;
    static final int Z_SYNC_FLUSH = 2;

    private Deflater deflater;

    public DeflateState() {
    }

    /**
     * Starts a stream with the given level (-1 for the default, 0 to 9); a negative bits value
     * means raw deflate data without the zlib header.
     */
    public int init(ZStream z, int level, int bits) {
        // Only the sign of bits reaches Deflater; the magnitude is range-checked but not passed on
        // as a window size.
        int w = bits < 0 ? -bits : bits;
        if (level < -1 || level > 9 || w < 8 || w > 15) {
            z.msg = "invalid parameter";
            return InflateState.Z_STREAM_ERROR;
        }
        // level -1 equals Deflater.DEFAULT_COMPRESSION; nowrap is true for raw deflate.
        deflater = new Deflater(level, bits < 0);
        z.totalIn = 0;
        z.totalOut = 0;
        z.msg = null;
        return InflateState.Z_OK;
    }

    /**
     * Compresses from z.nextIn into z.nextOut. With flush 4 (Z_FINISH) the stream is completed
     * and 1 (Z_STREAM_END) is returned once all of it has been written out.
     */
    public int deflate(ZStream z, int flush) {
        if (deflater == null || z.nextOut == null || (z.nextIn == null && z.availIn != 0)) {
            return InflateState.Z_STREAM_ERROR;
        }
        if (z.availIn > 0) {
            // All remaining input is handed over on each call; the counters below advance only by
            // what Deflater reports as read.
            deflater.setInput(z.nextIn, z.nextInIndex, z.availIn);
        }
        if (flush == Z_FINISH) {
            deflater.finish();
        }
        int mode = flush == Z_SYNC_FLUSH ? Deflater.SYNC_FLUSH
                : flush == Z_FULL_FLUSH ? Deflater.FULL_FLUSH : Deflater.NO_FLUSH;
        long readBefore = deflater.getBytesRead();
        int produced = 0;
        while (z.availOut > 0 && !deflater.finished()) {
            int n = deflater.deflate(z.nextOut, z.nextOutIndex, z.availOut, mode);
            z.nextOutIndex += n;
            z.availOut -= n;
            z.totalOut += n;
            produced += n;
            // Stops on an empty result when more input is needed and the stream is not finishing,
            // or when a flush has nothing left to write.
            if (n == 0 && (deflater.needsInput() && flush != Z_FINISH || mode != Deflater.NO_FLUSH)) {
                break;
            }
        }
        int used = (int) (deflater.getBytesRead() - readBefore);
        z.nextInIndex += used;
        z.availIn -= used;
        z.totalIn += used;
        if (deflater.finished()) {
            return InflateState.Z_STREAM_END;
        }
        // No progress in either direction is reported as Z_BUF_ERROR.
        if (produced == 0 && used == 0) {
            return InflateState.Z_BUF_ERROR;
        }
        return InflateState.Z_OK;
    }

    public int end() {
        // A second call does nothing; after it, deflate returns Z_STREAM_ERROR.
        if (deflater != null) {
            deflater.end();
            deflater = null;
        }
        return InflateState.Z_OK;
    }
}
