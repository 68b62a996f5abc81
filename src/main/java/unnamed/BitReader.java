package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Reader over the body of one SWF tag: little-endian bytes and shorts, and bit fields read from the
 * most significant bit down. Byte reads start on the next byte boundary, as SWF records do after a
 * bit-packed record.
 */
public class BitReader {
    /** The SWF tag code of the body being read (e.g. 32 for DefineShape3). */
    public int tagType;
    private byte data[];
    private int pos;
    private int end;
    /**
     * bitBuffer holds the current byte. bitCount is how many of its low bits are still unread.
     */
    private int bitBuffer;
    private int bitCount;

    public BitReader(byte data[], int offset, int length) {
        this.data = data;
        this.pos = offset;
        this.end = offset + length;
    }

    public final int getPosition() {
        return pos;
    }

    /** Drops the unread bits of the current byte. */
    public final void alignByte() {
        // pos is already past a partly read byte, so clearing the count discards its remaining
        // bits.
        bitCount = 0;
    }

    public final int readUnsignedByte() {
        alignByte();
        // Reading past the tag body throws instead of running on into the next tag.
        if (pos >= end) {
            throw new ArrayIndexOutOfBoundsException(pos);
        }
        return data[pos++] & 0xff;
    }

    public final int readUnsignedShort() {
        int lo = readUnsignedByte();
        // Little-endian: bytes 0x34 0x12 give 0x1234.
        return lo | readUnsignedByte() << 8;
    }

    public final boolean readBit() {
        return readUnsignedBits(1) != 0;
    }

    public final int readUnsignedBits(int n) {
        int value = 0;
        for (int i = 0; i < n; i++) {
            if (bitCount == 0) {
                if (pos >= end) {
                    throw new ArrayIndexOutOfBoundsException(pos);
                }
                bitBuffer = data[pos++] & 0xff;
                bitCount = 8;
            }
            bitCount--;
            // Bits come from the top down. Reading 3 bits of byte 0xA0 gives binary 101, which is
            // 5.
            value = value << 1 | bitBuffer >> bitCount & 1;
        }
        return value;
    }

    /** Reads an n-bit two's complement value. */
    public final int readSignedBits(int n) {
        int value = readUnsignedBits(n);
        // Sign extension: with n = 4, the value 12 (1100) becomes -4. n = 0 gives 0, and n = 32
        // needs no extension.
        if (n > 0 && n < 32 && (value & 1 << n - 1) != 0) {
            value |= -1 << n;
        }
        return value;
    }

    public final void skipBits(int n) {
        readUnsignedBits(n);
    }

    /** Reads a zero-terminated UTF-8 string. */
    public final String readString() {
        alignByte();
        int start = pos;
        // Stops at the terminator or at the body's end. A string without a terminator runs to the
        // end.
        while (pos < end && data[pos] != 0) {
            pos++;
        }
        String s;
        try {
            s = new String(data, start, pos - start, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform's default encoding.
            s = new String(data, start, pos - start);
        }
        // The terminator is skipped only when there is one.
        if (pos < end) {
            pos++;
        }
        return s;
    }
}
