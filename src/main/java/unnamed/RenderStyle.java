package unnamed;

/**
 * A style a view lays over a selected area: the colour it is drawn in (ARGB).
 */
public class RenderStyle {
    public int color;

    /**
     * ARGB; for example, 0xFF0000FF is opaque blue.
     */
    public RenderStyle(int color) {
        this.color = color;
    }
}
