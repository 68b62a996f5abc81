package unnamed;

import java.io.Reader;

/**
 * Reader over a String (CLDC has no StringReader), for handing text to the SAX parser.
 */
public final class StringInput extends Reader {
    private final String text;
    private int position;

    public StringInput(String text) {
        this.text = text;
    }

    public int read(char[] buffer, int offset, int length) {
        int left = text.length() - position;
        // Once the text is used up every read returns -1.
        if (left <= 0) {
            return -1;
        }
        // At most length chars, and never past the end of the text.
        int n = Math.min(left, length);
        text.getChars(position, position + n, buffer, offset);
        position += n;
        return n;
    }

    public int read() {
        return position < text.length() ? text.charAt(position++) : -1;
    }

    public void close() {
        // After close the reader acts as if it were at the end.
        position = text.length();
    }
}
