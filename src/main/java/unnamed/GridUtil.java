package unnamed;

/**
 * Snapping of twip values to the pixel grid (20 twips a pixel).
 */
public final class GridUtil {
    private GridUtil() {
    }

    /** Rounds v up to the next whole pixel in twips: 45 gives 60, 40 stays 40. */
    public static int snap(int v) {
        int r = v % 20;
        if (r == 0) {
            return v;
        }
        // Negative values round toward zero, which is still up: -45 gives -40.
        return r > 0 ? v - r + 20 : v - r;
    }
}
