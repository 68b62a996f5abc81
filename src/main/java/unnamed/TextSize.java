package unnamed;

/**
 * Measured size of a piece of text, in pixels.
 */
public final class TextSize {
    /**
     * Whole pixels, set by whoever measures the text; nothing here keeps them non-negative.
     */
    public int width;
    public int height;
}
