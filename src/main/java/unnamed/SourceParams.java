package unnamed;

/**
 * What a GraphicsFactory needs to make an empty picture: its size in pixels.
 */
public class SourceParams {
    /**
     * In pixels, not in twips as Size is.
     */
    public int width;
    public int height;

    public SourceParams(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
