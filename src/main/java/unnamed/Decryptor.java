package unnamed;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Content cipher and signature check of the licence scheme.
 * <ul>
 * <li>decrypt/encrypt: Blowfish (64-bit blocks, key up to 56 bytes) in ECB mode over whole
 * 8-byte blocks; block words are read little-endian and written little-endian to an
 * EncryptingOutput, big-endian to any other DataOutputStream.</li>
 * <li>verify/unwrapKey: RSA public-key operations with a {@link PublicKey}; the signature covers
 * the SHA-512 digest of the data (HashState).</li>
 * </ul>
 * The Blowfish start tables are the hexadecimal digits of pi, computed once on first use.
 */
public final class Decryptor {
    private static final int DIGEST_LENGTH = 64;
    /**
     * Filled once under piTable()'s lock and only read afterwards; all instances share it.
     */
    private static int[] piTable;

    /**
     * setKey rebuilds p and s from the pi table and the key on every run. s holds four 256-word
     * boxes back to back at offsets 0, 256, 512 and 768, which is how f reads it.
     */
    private final int[] p = new int[18];
    private final int[] s = new int[1024];

    public Decryptor() {
    }

    /**
     * A public key: a little-endian byte count, the modulus as big-endian bytes, then the
     * exponent as an int. An incomplete key stays unusable and every check with it fails.
     */
    public final class PublicKey {
        int[] modulus;
        int exponent;

        public PublicKey() {
        }

        public void load(DataInput in) {
            modulus = null;
            try {
                int length = in.readInt();
                // A length outside 1..512 leaves the key unusable and reads nothing further.
                if (length <= 0 || length > 512) {
                    return;
                }
                byte[] bytes = new byte[length];
                in.readFully(bytes);
                int e = in.readInt();
                int[] n = toWords(bytes);
                // An exponent of 0 or 1, or a zero modulus, leaves modulus null, so isUsable
                // fails.
                if (e > 1 && !isZero(n)) {
                    exponent = e;
                    modulus = n;
                }
            } catch (IOException e) {
                modulus = null;
            }
        }

        boolean isUsable() {
            return modulus != null;
        }
    }

    public void decrypt(DataInputStream key, int keyLength, LittleEndianInputStream in, int length, DataOutputStream out) throws IOException {
        run(key, keyLength, in, length, out, false);
    }

    public void encrypt(DataInputStream key, int keyLength, LittleEndianInputStream in, int length, EncryptingOutput out) throws IOException {
        run(key, keyLength, in, length, out, true);
    }

    /**
     * Checks that signature (sigLength bytes) signs the SHA-512 digest of the next dataLength
     * bytes of data. Returns 0 when it does, -1 for an unusable key, -2 for a wrong signature,
     * -3 when the data cannot be read.
     */
    public int verify(PublicKey key, LittleEndianInputStream data, int dataLength, LittleEndianInputStream signature, int sigLength) {
        if (!key.isUsable()) {
            return -1;
        }
        byte[] digest = new byte[DIGEST_LENGTH];
        byte[] sig = new byte[sigLength];
        try {
            HashState hash = new HashState();
            hash.init();
            hash.update(new DataInputStream(data), dataLength * 8);
            hash.digest(digest);
            signature.readFully(sig, 0, sigLength);
        } catch (IOException e) {
            return -3;
        }
        // The expected block is 00 01, at least eight FF bytes, 00, then the 64-byte digest,
        // filling exactly size bytes, so size must be at least 64 + 11 = 75. With a 256-byte
        // modulus the FF run covers 2..190, m[191] is 00 and the digest fills 192..255.
        int size = byteLength(key.modulus);
        byte[] m = publicOp(key, sig, size);
        if (m == null || size < DIGEST_LENGTH + 11 || m[0] != 0 || m[1] != 1) {
            return -2;
        }
        int i = 2;
        while (i < size - DIGEST_LENGTH - 1 && m[i] == (byte) 0xFF) {
            i++;
        }
        // i >= 10 requires FF at positions 2..9, and the 00 separator must sit exactly at size -
        // 65.
        if (i < 10 || i != size - DIGEST_LENGTH - 1 || m[i] != 0) {
            return -2;
        }
        for (int j = 0; j < DIGEST_LENGTH; j++) {
            if (m[size - DIGEST_LENGTH + j] != digest[j]) {
                return -2;
            }
        }
        return 0;
    }

    /**
     * Recovers a content key wrapped with the key's private half: reads length bytes, undoes the
     * public-key operation and writes the key (the bytes after the 00 02 .. 00 padding) at the
     * start of out, zero-filled to length bytes. Zeros only if the key or padding is wrong.
     */
    public void unwrapKey(PublicKey key, LittleEndianInputStream in, int length, EncryptingOutput out) {
        byte[] result = new byte[length];
        try {
            byte[] wrapped = new byte[length];
            in.readFully(wrapped, 0, length);
            if (key.isUsable()) {
                int size = byteLength(key.modulus);
                byte[] m = publicOp(key, wrapped, size);
                // Expects 00 02, a run of nonzero bytes, a 00 separator, then the key; i >= 10
                // requires at least eight nonzero padding bytes.
                if (m != null && m[0] == 0 && m[1] == 2) {
                    int i = 2;
                    while (i < size && m[i] != 0) {
                        i++;
                    }
                    if (i < size && i >= 10) {
                        int n = Math.min(size - i - 1, length);
                        System.arraycopy(m, i + 1, result, 0, n);
                    }
                }
            }
            // Always writes length bytes, zeros when unwrapping failed, so the caller's layout
            // stays fixed.
            out.write(result, 0, length);
            out.flush();
        } catch (IOException e) {
            // the output buffer is the caller's; nothing more can be written to it
        }
    }

    private void run(DataInputStream keyIn, int keyLength, LittleEndianInputStream in, int length, DataOutputStream out, boolean forward) throws IOException {
        byte[] key = new byte[keyLength];
        keyIn.readFully(key);
        setKey(key);
        int[] block = new int[2];
        // Only whole 8-byte blocks are processed; the last length % 8 bytes are neither read nor
        // written.
        for (int n = length / 8; n > 0; n--) {
            block[0] = in.readInt();
            block[1] = in.readInt();
            if (forward) {
                encryptBlock(block);
            } else {
                decryptBlock(block);
            }
            if (out instanceof EncryptingOutput) {
                ((EncryptingOutput) out).writeWord(block[0]);
                ((EncryptingOutput) out).writeWord(block[1]);
            } else {
                out.writeInt(block[0]);
                out.writeInt(block[1]);
            }
        }
        out.flush();
    }

    private void setKey(byte[] key) {
        int[] pi = piTable();
        System.arraycopy(pi, 0, p, 0, 18);
        System.arraycopy(pi, 18, s, 0, 1024);
        // Key bytes cycle big-endian into 18 words that are XORed into P; an empty key leaves P as
        // the pi words.
        if (key.length > 0) {
            int j = 0;
            for (int i = 0; i < 18; i++) {
                int word = 0;
                for (int k = 0; k < 4; k++) {
                    word = (word << 8) | (key[j] & 0xFF);
                    j = (j + 1) % key.length;
                }
                p[i] ^= word;
            }
        }
        // Encrypts an all-zero block over and over, each result replacing the next pair of P and
        // then S entries. Later encryptions already use the replaced entries, so this order must
        // stay.
        int[] block = new int[2];
        for (int i = 0; i < 18; i += 2) {
            encryptBlock(block);
            p[i] = block[0];
            p[i + 1] = block[1];
        }
        for (int i = 0; i < 1024; i += 2) {
            encryptBlock(block);
            s[i] = block[0];
            s[i + 1] = block[1];
        }
    }

    private int f(int x) {
        return ((s[x >>> 24] + s[256 + ((x >>> 16) & 0xFF)]) ^ s[512 + ((x >>> 8) & 0xFF)]) + s[768 + (x & 0xFF)];
    }

    private void encryptBlock(int[] block) {
        int l = block[0];
        int r = block[1];
        for (int i = 0; i < 16; i++) {
            l ^= p[i];
            r ^= f(l);
            int t = l;
            l = r;
            r = t;
        }
        // Crossing l and r here undoes the last round's swap; P[16] and P[17] whiten the output.
        block[0] = r ^ p[17];
        block[1] = l ^ p[16];
    }

    private void decryptBlock(int[] block) {
        int l = block[0];
        int r = block[1];
        // Same rounds with P in reverse order, so decryptBlock undoes encryptBlock.
        for (int i = 17; i > 1; i--) {
            l ^= p[i];
            r ^= f(l);
            int t = l;
            l = r;
            r = t;
        }
        block[0] = r ^ p[0];
        block[1] = l ^ p[1];
    }

    /**
     * The 18 + 1024 words of pi's fraction that start Blowfish's P-array and S-boxes, from the
     * Bailey-Borwein-Plouffe series summed in 16-bit fixed point.
     */
    private static synchronized int[] piTable() {
        if (piTable == null) {
            // Twice the word count in 16-bit digits, plus acc[0] for the whole part and six guard
            // digits that absorb rounding below the last kept digit (1 + 2084 + 6 = 2091). terms =
            // 4 * 2091 + 2 = 8366 runs k until a term would start past the last digit.
            int words = 2 * (18 + 1024);
            long[] acc = new long[1 + words + 6];
            int terms = 4 * acc.length + 2;
            for (int k = 0; k < terms; k++) {
                addTerm(acc, k, 4, 8 * k + 1, 1);
                addTerm(acc, k, 2, 8 * k + 4, -1);
                addTerm(acc, k, 1, 8 * k + 5, -1);
                addTerm(acc, k, 1, 8 * k + 6, -1);
            }
            // Normalises from the low end. >> 16 floors negative values too, so each digit ends in
            // 0..65535 and the carry or borrow moves up.
            for (int i = acc.length - 1; i > 0; i--) {
                long carry = acc[i] >> 16;
                acc[i] -= carry << 16;
                acc[i - 1] += carry;
            }
            int[] table = new int[words / 2];
            for (int i = 0; i < table.length; i++) {
                // Skips acc[0], the whole part, and joins two 16-bit digits into one word.
                table[i] = (int) (acc[1 + 2 * i] << 16 | acc[2 + 2 * i]);
            }
            piTable = table;
        }
        return piTable;
    }

    /** Adds sign * c / (d * 16^k) to the fixed-point sum (acc[0] whole, then 16-bit digits). */
    private static void addTerm(long[] acc, int k, int c, int d, int sign) {
        // k >> 2 picks the 16-bit digit where 16^-k falls, and k & 3 picks the nibble within it.
        // For k = 5 the term starts at acc[2] with c << 12, since 2^-20 = 2^12 * 2^-32. Long
        // division then spreads c / d over the following digits.
        int i = (k >> 2) + 1;
        long r = (long) c << (16 - 4 * (k & 3));
        while (i < acc.length && r != 0) {
            acc[i] += sign * (r / d);
            r = (r % d) << 16;
            i++;
        }
    }

    // --- multi-word unsigned arithmetic, big-endian int words (also used by HashState) ---

    private byte[] publicOp(PublicKey key, byte[] input, int size) {
        int[] c = toWords(input);
        // A value not below the modulus is rejected, so verify and unwrapKey then fail.
        if (compare(c, key.modulus) >= 0) {
            return null;
        }
        int[] result = new int[] { 1 };
        int[] base = c;
        // Square-and-multiply from the exponent's low bit; the last squaring is skipped because
        // its result would go unused.
        for (int e = key.exponent; e != 0; e >>>= 1) {
            if ((e & 1) != 0) {
                result = mod(multiply(result, base), key.modulus);
            }
            if ((e >>> 1) != 0) {
                base = mod(multiply(base, base), key.modulus);
            }
        }
        // toBytes left-pads to size bytes, so a result with leading zero bytes still shows m[0] ==
        // 0.
        return toBytes(result, size);
    }

    static int[] toWords(byte[] bytes) {
        // Most significant word first. For example, 5 bytes make 2 words, with the first byte
        // alone in w[0]'s low byte.
        int[] w = new int[(bytes.length + 3) / 4];
        for (int i = 0; i < bytes.length; i++) {
            int bit = (bytes.length - 1 - i) * 8;
            w[w.length - 1 - bit / 32] |= (bytes[i] & 0xFF) << (bit % 32);
        }
        return w;
    }

    static byte[] toBytes(int[] w, int size) {
        // Keeps the low size bytes; positions beyond the start of w read as zero.
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            int bit = (size - 1 - i) * 8;
            int wi = w.length - 1 - bit / 32;
            if (wi >= 0) {
                b[i] = (byte) (w[wi] >>> (bit % 32));
            }
        }
        return b;
    }

    static boolean isZero(int[] a) {
        for (int i = 0; i < a.length; i++) {
            if (a[i] != 0) {
                return false;
            }
        }
        return true;
    }

    private static int byteLength(int[] a) {
        int i = 0;
        while (i < a.length && a[i] == 0) {
            i++;
        }
        if (i == a.length) {
            return 0;
        }
        int bytes = 0;
        for (int top = a[i]; top != 0; top >>>= 8) {
            bytes++;
        }
        // Example: {0, 0x00012345, x} has top word 0x12345, which is 3 bytes, so the result is 1 *
        // 4 + 3 = 7.
        return (a.length - i - 1) * 4 + bytes;
    }

    /** Compares two magnitudes of any word lengths. */
    static int compare(int[] a, int[] b) {
        // Aligns at the low end, so leading zero words and differing lengths do not change the
        // result.
        int n = Math.max(a.length, b.length);
        for (int i = n; i > 0; i--) {
            long x = i <= a.length ? a[a.length - i] & 0xFFFFFFFFL : 0;
            long y = i <= b.length ? b[b.length - i] & 0xFFFFFFFFL : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    static int[] multiply(int[] a, int[] b) {
        int[] r = new int[a.length + b.length];
        for (int i = a.length - 1; i >= 0; i--) {
            long carry = 0;
            long x = a[i] & 0xFFFFFFFFL;
            int k = i + b.length;
            for (int j = b.length - 1; j >= 0; j--, k--) {
                long t = x * (b[j] & 0xFFFFFFFFL) + (r[k] & 0xFFFFFFFFL) + carry;
                r[k] = (int) t;
                carry = t >>> 32;
            }
            // Here k == i. Rows handled earlier wrote only above i, so r[i] is still free for the
            // carry.
            r[k] = (int) carry;
        }
        return r;
    }

    /** Remainder of a divided by m, one bit at a time. */
    private static int[] mod(int[] a, int[] m) {
        // The spare word lets the remainder reach 2m after a shift. Because r < m before each
        // shift, one subtraction brings it back below m. The result has m.length + 1 words.
        int[] r = new int[m.length + 1];
        int[] mm = new int[m.length + 1];
        System.arraycopy(m, 0, mm, 1, m.length);
        for (int i = 0; i < a.length * 32; i++) {
            int bit = (a[i / 32] >>> (31 - i % 32)) & 1;
            for (int j = 0; j < r.length - 1; j++) {
                r[j] = (r[j] << 1) | (r[j + 1] >>> 31);
            }
            r[r.length - 1] = (r[r.length - 1] << 1) | bit;
            if (compare(r, mm) >= 0) {
                long borrow = 0;
                for (int j = r.length - 1; j >= 0; j--) {
                    long t = (r[j] & 0xFFFFFFFFL) - (mm[j] & 0xFFFFFFFFL) - borrow;
                    r[j] = (int) t;
                    borrow = t < 0 ? 1 : 0;
                }
            }
        }
        return r;
    }
}
