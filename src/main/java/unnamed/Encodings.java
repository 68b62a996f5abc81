package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * The text encodings of XML documents: detection from a byte-order mark or a declared name, and
 * decoding.
 */
public final class Encodings {
    private static final byte[] NO_BOM = new byte[0];
    /**
     * No encoding chosen: text is read and written in the default encoding.
     */
    public static final TextEncoding NONE = new TextEncoding(null, NO_BOM, 0);
    /**
     * UTF-8, the encoding of a document that declares none.
     */
    public static final TextEncoding DEFAULT = new TextEncoding("UTF-8", NO_BOM, 3);
    /**
     * Latin-1, enough to read an XML declaration.
     */
    public static final TextEncoding BASIC = new TextEncoding("ISO-8859-1", NO_BOM, 1);
    private static final TextEncoding UTF8_BOM = new TextEncoding("UTF-8", new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF}, 3);
    private static final TextEncoding UTF16BE_BOM = new TextEncoding("UTF-16BE", new byte[] {(byte) 0xFE, (byte) 0xFF}, 2);
    private static final TextEncoding UTF16LE_BOM = new TextEncoding("UTF-16LE", new byte[] {(byte) 0xFF, (byte) 0xFE}, 2);
    private static final TextEncoding UTF16BE = new TextEncoding("UTF-16BE", NO_BOM, 2);
    private static final TextEncoding UTF16LE = new TextEncoding("UTF-16LE", NO_BOM, 2);
    private static final TextEncoding ASCII = new TextEncoding("US-ASCII", NO_BOM, 1);

    private Encodings() {
    }

    /**
     * The encoding whose byte-order mark starts data, or null when there is none.
     */
    public static TextEncoding fromBom(byte[] data) {
        // Missing bytes read as -1, so data shorter than a mark never matches; UTF-8 needs all
        // three mark bytes, UTF-16 two.
        int b0 = data.length > 0 ? data[0] & 0xFF : -1;
        int b1 = data.length > 1 ? data[1] & 0xFF : -1;
        if (b0 == 0xEF && b1 == 0xBB && data.length > 2 && (data[2] & 0xFF) == 0xBF) {
            return UTF8_BOM;
        } else if (b0 == 0xFE && b1 == 0xFF) {
            return UTF16BE_BOM;
        } else if (b0 == 0xFF && b1 == 0xFE) {
            return UTF16LE_BOM;
        }
        return null;
    }

    /**
     * The encoding of a declared name (case does not matter), or null when it is not supported.
     * UTF-16 without a byte-order mark is read big-endian.
     */
    public static TextEncoding forName(String name) {
        // The upper-cased copy is only for matching; the probe and a new encoding keep the
        // spelling as given.
        String n = name.toUpperCase();
        if (n.equals("UTF-8") || n.equals("UTF8")) {
            return DEFAULT;
        } else if (n.equals("UTF-16") || n.equals("UTF-16BE")) {
            return UTF16BE;
        } else if (n.equals("UTF-16LE")) {
            return UTF16LE;
        } else if (n.equals("ISO-8859-1") || n.equals("LATIN1")) {
            return BASIC;
        } else if (n.equals("US-ASCII") || n.equals("ASCII")) {
            return ASCII;
        }
        // A name not in the list above is accepted when String.getBytes accepts it; an unsupported
        // one yields null.
        try {
            "".getBytes(name);
            return new TextEncoding(name, NO_BOM, 4);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Decodes length bytes from offset; NONE decodes in the default encoding.
     */
    public static String decode(byte[] data, int offset, int length, TextEncoding encoding) {
        // NONE has no name, so it must be swapped for the default before decoding.
        if (encoding == NONE) {
            encoding = TextUtil.getDefaultEncoding();
        }
        try {
            return new String(data, offset, length, encoding.name);
        } catch (UnsupportedEncodingException e) {
            // A name the platform cannot decode falls back to the platform's default charset
            // instead of failing.
            return new String(data, offset, length);
        }
    }
}
