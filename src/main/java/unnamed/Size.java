package unnamed;

/**
 * Width and height of a movie frame, in twips as stored in the SWF header.
 */
public final class Size {
    /**
     * In twips, 20 per pixel: a 240-pixel width is stored as 4800.
     */
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
