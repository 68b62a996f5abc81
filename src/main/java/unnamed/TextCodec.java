package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * The charsets of socket messages: UTF-8, or Latin-1 for movies below version 6.
 */
public final class TextCodec {
    public static final Object CHARSET = "UTF-8";
    public static final Object LEGACY_CHARSET = "ISO-8859-1";

    private TextCodec() {
    }

    public static byte[] encode(String text, Object charset) {
        try {
            return text.getBytes((String) charset);
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform's default encoding.
            return text.getBytes();
        }
    }

    public static String decode(byte[] data, int offset, int length, Object charset) {
        try {
            return new String(data, offset, length, (String) charset);
        } catch (UnsupportedEncodingException e) {
            return new String(data, offset, length);
        }
    }

    /**
     * The charset for the movie being played.
     */
    public static Object current() {
        // Version 5 and below get Latin-1.
        return Player.config().version < 6 ? LEGACY_CHARSET : CHARSET;
    }
}
