package unnamed;

/**
 * Integer helpers for drawing: twips to pixels, fixed-point rounding and clip clamping.
 */
public final class MathUtil {
    /** Largest coordinate passed to a MIDP clip. */
    private static final int LIMIT = 0x7fff;

    private MathUtil() {
    }

    public static int max(int a, int b) {
        return a > b ? a : b;
    }

    /** Twips (1/20 pixel) to whole pixels, rounded to the nearest. */
    public static int toPixels(int twips) {
        // Rounds halves away from zero, the same on both sides: 30 twips give 2 pixels, 29 give 1,
        // -30 give -2.
        return twips >= 0 ? (twips + 10) / 20 : -((-twips + 10) / 20);
    }

    /** Rounds a 16.16 fixed-point value to the nearest whole number. */
    public static int toFixed(long fixed) {
        // Adding half and shifting right floors, so halves round up: 1.5 (0x18000) gives 2, -1.5
        // gives -1.
        return (int) ((fixed + 0x8000) >> 16);
    }

    /**
     * Returns a copy of r with each edge limited to [-0x7fff, 0x7fff] and right/bottom not below
     * x/y, so it can be passed to Graphics.setClip.
     */
    public static Rect clampBounds(Rect r) {
        int x = clamp(r.x);
        int y = clamp(r.y);
        // Edges clamped past each other are pulled together: x 10 with right 5 gives an empty rect
        // at 10.
        return new Rect(x, y, max(x, clamp(r.right)), max(y, clamp(r.bottom)));
    }

    private static int clamp(int v) {
        return v < -LIMIT ? -LIMIT : v > LIMIT ? LIMIT : v;
    }
}
