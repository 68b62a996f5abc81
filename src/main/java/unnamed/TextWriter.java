/*
 * Copies a string to a CharSink with the five XML special characters replaced by entities, writing
 * each unchanged run between them as a single substring.
 */
package unnamed;

import java.io.IOException;

/**
 * Writes text into XML markup with the five predefined entities escaped.
 */
public final class TextWriter {
    private TextWriter() {
    }

    public static void write(String text, CharSink out) throws IOException {
        int length = text.length();
        // start is the first character not yet written; each escape first flushes the run before
        // it.
        int start = 0;
        for (int i = 0; i < length; i++) {
            String entity;
            switch (text.charAt(i)) {
                case '&':
                    entity = "&amp;";
                    break;
                case '<':
                    entity = "&lt;";
                    break;
                case '>':
                    entity = "&gt;";
                    break;
                case '"':
                    entity = "&quot;";
                    break;
                case '\'':
                    entity = "&apos;";
                    break;
                default:
                    continue;
            }
            // Skipped when two special characters are adjacent, so no empty string is written.
            if (i > start) {
                out.writeString(text.substring(start, i));
            }
            out.writeString(entity);
            start = i + 1;
        }
        if (start < length) {
            // With nothing escaped, the whole text goes out uncopied; empty text writes nothing.
            // For example, "a<b" writes "a", "&lt;", "b".
            out.writeString(start == 0 ? text : text.substring(start));
        }
    }
}
