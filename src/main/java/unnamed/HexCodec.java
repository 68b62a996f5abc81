package unnamed;

/**
 * Hex text to bytes and back (two characters per byte, upper case on output).
 */
public final class HexCodec {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public static int decodedLength(char[] text) {
        // Odd lengths round down; decode rejects them anyway.
        return text.length / 2;
    }

    /**
     * Decodes text into out; returns 0 on success, -1 if the length is odd or a character is no
     * hex digit.
     */
    public static int decode(char[] text, byte[] out) {
        // out may be longer than needed; bytes past text.length / 2 are left as they were.
        if ((text.length & 1) != 0 || out.length < text.length / 2) {
            return -1;
        }
        for (int i = 0; i < text.length; i += 2) {
            // Character.digit takes both upper and lower case.
            int hi = Character.digit(text[i], 16);
            int lo = Character.digit(text[i + 1], 16);
            if (hi < 0 || lo < 0) {
                return -1;
            }
            out[i >> 1] = (byte) (hi << 4 | lo);
        }
        return 0;
    }

    public static int encodedLength(int byteCount) {
        return byteCount * 2;
    }

    /**
     * out must hold encodedLength(data.length) chars.
     */
    public static void encode(byte[] data, char[] out) {
        for (int i = 0; i < data.length; i++) {
            // The mask after the shift drops the sign bits of negative bytes.
            out[2 * i] = DIGITS[(data[i] >> 4) & 0xF];
            out[2 * i + 1] = DIGITS[data[i] & 0xF];
        }
    }
}
