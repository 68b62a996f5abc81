package unnamed;

/**
 * Converts between the movie's internal units (twips, 1/20 pixel) and screen pixels.
 */
public final class Units {
    private Units() {
    }

    public static int toPixels(int twips) {
        // Integer division truncates toward zero: 39 twips gives 1, -30 gives -1.
        return twips / 20;
    }

    public static int fromPixels(int pixels) {
        // No overflow check.
        return pixels * 20;
    }
}
