package unnamed;

/**
 * A piece of text with one character format and paragraph format; runs are chained in text
 * order.
 */
public final class TextRun {
    public String text;
    public LayoutContext paragraph;
    public StyleSheet format;
    public TextRun next;
    private FontSet fonts;

    public TextRun(String text, LayoutContext paragraph, StyleSheet format) {
        this.text = text;
        this.paragraph = paragraph;
        this.format = format;
    }

    /**
     * Inserts a run right after this one and returns it.
     */
    public TextRun append(String s, LayoutContext p, StyleSheet f) {
        TextRun run = new TextRun(s, p, f);
        // The new run takes over the old successor before it becomes next, so the chain stays
        // whole.
        run.next = next;
        next = run;
        return run;
    }

    /**
     * Cuts this run before character at (0 < at < length); the tail becomes the next run with
     * the same formats and is returned.
     */
    public TextRun split(int at) {
        // The tail is built from the whole text before this run is shortened; at outside 0..length
        // throws from substring.
        TextRun tail = new StyleApplier(text.substring(at), paragraph, format).apply(this, this);
        text = text.substring(0, at);
        return tail;
    }

    public void setFormat(StyleSheet f) {
        format = f;
        // Drops the cached fonts so the next getFontSet uses f; change format only here.
        fonts = null;
    }

    /**
     * The font the run draws with, made from its format when first asked for.
     */
    public FontSet getFontSet() {
        if (fonts == null) {
            // Built once and kept until setFormat.
            fonts = new FontSet(format);
        }
        return fonts;
    }
}
