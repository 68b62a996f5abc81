package unnamed;

/**
 * A run of characters in a text walk; filters advance their position by its length.
 */
public class CharElement extends TextElement {
    private String text;

    public CharElement(String text) {
        this.text = text;
    }

    public final int getCharCount() {
        // Counts UTF-16 chars, not bytes or glyphs.
        return text.length();
    }
}
