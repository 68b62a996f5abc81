package unnamed;

/**
 * Character classes used by text layout and markup handling.
 */
public final class TextUtil {
    /**
     * A tall capital and a descending letter, so the measured height spans a full line.
     */
    private static final String SAMPLE_TEXT = "Ag";

    /**
     * XML white space: space, tab, line feed and carriage return.
     */
    public static boolean isWhitespace(char ch) {
        // Only these four count, so a no-break space or other Unicode space stays ordinary text.
        return ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r';
    }

    /**
     * Characters that end a line: line feed and carriage return.
     */
    public static boolean isLineBreak(char ch) {
        return ch == '\n' || ch == '\r';
    }

    /**
     * Spaces a line may break at: space and tab (a no-break space is not one).
     */
    public static boolean isBreakingSpace(char ch) {
        return ch == ' ' || ch == '\t';
    }

    /**
     * Text with a tall and a descending letter, measured to get a line height for empty text.
     */
    public static String getSampleText() {
        return SAMPLE_TEXT;
    }

    /**
     * The encoding of text that declares none: UTF-8 from movie version 6 on, Latin-1 below (the
     * same rule as the socket charset in SocketObject.send).
     */
    public static TextEncoding getDefaultEncoding() {
        // With no declared encoding, a version 5 movie reads text as Latin-1 and a version 6 movie
        // as UTF-8.
        return Player.config().version < 6 ? Encodings.BASIC : Encodings.DEFAULT;
    }
}
