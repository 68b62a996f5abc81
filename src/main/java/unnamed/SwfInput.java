package unnamed;

/**
 * Little-endian cursor over a movie's bytes, with SWF tag headers. Positions are offsets into the
 * whole data array.
 */
public final class SwfInput {
    public final byte[] data;
    /** Offset of the first tag after the movie header. */
    public int bodyStart;
    public int position;
    /** Length in bytes of the offset table read by readTable. */
    public int tableLength;
    /** Length of the body of the tag read last by readTagCode. */
    public int tagLength;

    /**
     * @param data the bytes
     * @param bodyStart offset of the first tag
     * @param position where the cursor starts
     */
    public SwfInput(byte[] data, int bodyStart, int position) {
        this.data = data;
        this.bodyStart = bodyStart;
        this.position = position;
    }

    public void seek(int offset) {
        position = offset;
        // Drops the old tag's length so it is not used after a jump.
        tagLength = 0;
    }

    public void setPosition(int offset) {
        position = offset;
    }

    /**
     * Moves the cursor count bytes forward.
     */
    public void skipTo(int count) {
        position += count;
    }

    /**
     * Reads a tag header (10-bit code, 6-bit short length or 0x3F and a 32-bit length), leaves
     * the cursor at the tag body and returns the code; -1 at the end of the data.
     */
    public int readTagCode() {
        // A header needs two bytes; fewer left counts as the end.
        if (position + 2 > data.length) {
            return -1;
        }
        int head = readUnsignedShort();
        int length = head & 0x3F;
        // 0x3F marks the long form: a 32-bit length follows the header.
        if (length == 0x3F) {
            if (position + 4 > data.length) {
                return -1;
            }
            length = readInt();
        }
        tagLength = length;
        // The code is the top 10 bits; code 56 with a long length has head 0x0E3F.
        return head >>> 6;
    }

    /**
     * Reads the 32-bit length word of an offset table; the cursor is left at its first entry.
     */
    public void readTable() {
        tableLength = readInt();
    }

    /**
     * Bytes an offset table of the given entry length takes besides its entries: the length
     * word, and zeros up to the next 8-byte boundary.
     */
    public static int padding(int tableLength) {
        // Pads length word plus entries to a multiple of 8: 10 entry bytes give 4 + 2 = 6, and 4 +
        // 10 + 2 = 16.
        return 4 + (-(tableLength + 4) & 7);
    }

    public int readUnsignedByte() {
        return data[position++] & 0xFF;
    }

    public int readUnsignedShort() {
        int v = (data[position] & 0xFF) | (data[position + 1] & 0xFF) << 8;
        position += 2;
        return v;
    }

    public int readInt() {
        // Little-endian: bytes 01 00 00 80 read as 0x80000001, so a length of 2^31 or more comes
        // out negative.
        int v = (data[position] & 0xFF) | (data[position + 1] & 0xFF) << 8
                | (data[position + 2] & 0xFF) << 16 | (data[position + 3] & 0xFF) << 24;
        position += 4;
        return v;
    }

    /**
     * Reads a zero-terminated string (bytes in the platform encoding).
     */
    public String readString() {
        // The string must be terminated inside data.
        int start = position;
        while (data[position] != 0) {
            position++;
        }
        String s = new String(data, start, position - start);
        // Steps past the terminator to the next field.
        position++;
        return s;
    }
}
