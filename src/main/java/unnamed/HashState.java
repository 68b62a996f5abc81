/*
 * Computes SHA-512 digests of bytes read from a DataInputStream. init must run first: it builds
 * the shared constant tables once and loads the start values. update collects bytes into 128-byte
 * blocks and folds each full block into h through compress. digest pads the final block, adds the
 * bit length and writes h out big-endian. The constants come from a bit-by-bit root search that
 * uses Decryptor's multiply and compare.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * SHA-512 message digest (64-byte result). The round constants and start values are the
 * fractional parts of the cube and square roots of the first primes, computed once on first use.
 */
public final class HashState {
    private static long[] roundConstants;
    private static long[] startValues;

    /**
     * Running chain value; the digest is these eight words, read most significant byte first.
     */
    private final long[] h = new long[8];
    private final byte[] block = new byte[128];
    private final long[] w = new long[80];
    private int blockLength;
    /**
     * Counts message bytes only, not padding; digest turns it into the bit length.
     */
    private long byteCount;

    public HashState() {
    }

    public void init() {
        makeConstants();
        System.arraycopy(startValues, 0, h, 0, 8);
        blockLength = 0;
        byteCount = 0;
    }

    /**
     * Hashes the next bitCount / 8 bytes of in.
     */
    public void update(DataInputStream in, int bitCount) throws IOException {
        // Any bits past a whole byte are ignored: 20 bits hashes 2 bytes.
        for (int n = bitCount / 8; n > 0; n--) {
            block[blockLength++] = in.readByte();
            byteCount++;
            if (blockLength == 128) {
                compress();
                blockLength = 0;
            }
        }
    }

    /**
     * Finishes the digest into the first 64 bytes of out; the state must be init'ed again
     * before reuse.
     */
    public void digest(byte[] out) {
        long bits = byteCount * 8;
        block[blockLength++] = (byte) 0x80;
        // The length needs the last 16 bytes of a block, so after the 0x80 byte there must be at
        // most 112 bytes; otherwise this block is padded and compressed and the length goes into a
        // fresh one.
        if (blockLength > 112) {
            while (blockLength < 128) {
                block[blockLength++] = 0;
            }
            compress();
            blockLength = 0;
        }
        // Bytes 112 to 119 stay zero as the upper half of the 128-bit length. Example: 100 bytes
        // hashed gives blockLength 101 after the 0x80, zeros up to 120, then 800 in bytes 120 to
        // 127.
        while (blockLength < 120) {
            block[blockLength++] = 0;
        }
        for (int i = 0; i < 8; i++) {
            block[120 + i] = (byte) (bits >>> (56 - 8 * i));
        }
        compress();
        blockLength = 0;
        for (int i = 0; i < 64; i++) {
            out[i] = (byte) (h[i >> 3] >>> (56 - 8 * (i & 7)));
        }
    }

    private void compress() {
        for (int t = 0; t < 16; t++) {
            long v = 0;
            for (int i = 0; i < 8; i++) {
                v = (v << 8) | (block[t * 8 + i] & 0xFF);
            }
            w[t] = v;
        }
        // Each of the other 64 schedule words mixes four earlier words, so w must be filled in
        // index order.
        for (int t = 16; t < 80; t++) {
            long s0 = rotr(w[t - 15], 1) ^ rotr(w[t - 15], 8) ^ (w[t - 15] >>> 7);
            long s1 = rotr(w[t - 2], 19) ^ rotr(w[t - 2], 61) ^ (w[t - 2] >>> 6);
            w[t] = w[t - 16] + s0 + w[t - 7] + s1;
        }
        // k holds the eighth working word.
        long a = h[0], b = h[1], c = h[2], d = h[3], e = h[4], f = h[5], g = h[6], k = h[7];
        for (int t = 0; t < 80; t++) {
            long t1 = k + (rotr(e, 14) ^ rotr(e, 18) ^ rotr(e, 41)) + ((e & f) ^ (~e & g))
                    + roundConstants[t] + w[t];
            long t2 = (rotr(a, 28) ^ rotr(a, 34) ^ rotr(a, 39)) + ((a & b) ^ (a & c) ^ (b & c));
            k = g;
            g = f;
            f = e;
            e = d + t1;
            d = c;
            c = b;
            b = a;
            a = t1 + t2;
        }
        h[0] += a;
        h[1] += b;
        h[2] += c;
        h[3] += d;
        h[4] += e;
        h[5] += f;
        h[6] += g;
        h[7] += k;
    }

    private static long rotr(long x, int n) {
        return (x >>> n) | (x << (64 - n));
    }

    private static synchronized void makeConstants() {
        // The tables are built once and then shared by every HashState.
        if (roundConstants != null) {
            return;
        }
        long[] k = new long[80];
        long[] start = new long[8];
        int found = 0;
        // Walks the integers upward and keeps the primes; the first 8 give the start values from
        // square roots, and the first 80 give the round constants from cube roots.
        for (int candidate = 2; found < 80; candidate++) {
            boolean prime = true;
            for (int d = 2; d * d <= candidate; d++) {
                if (candidate % d == 0) {
                    prime = false;
                    break;
                }
            }
            if (prime) {
                if (found < 8) {
                    start[found] = rootFraction(candidate, 2);
                }
                k[found++] = rootFraction(candidate, 3);
            }
        }
        startValues = start;
        roundConstants = k;
    }

    /**
     * First 64 bits of the fraction of the power-th root of p: the low 64 bits of the largest x
     * with x^power <= p * 2^(64 * power), found bit by bit.
     */
    private static long rootFraction(int p, int power) {
        int[] limit = new int[2 * power + 1];
        limit[0] = p;
        int[] x = new int[3];
        // Bits 64 to 66 hold the root's whole part, which stays below 8 for these primes and is
        // dropped in the return.
        for (int bit = 66; bit >= 0; bit--) {
            int word = 2 - bit / 32;
            x[word] |= 1 << (bit % 32);
            int[] v = x;
            for (int i = 1; i < power; i++) {
                v = Decryptor.multiply(v, x);
            }
            if (Decryptor.compare(v, limit) > 0) {
                x[word] &= ~(1 << (bit % 32));
            }
        }
        return ((long) x[1] << 32) | (x[2] & 0xFFFFFFFFL);
    }
}
