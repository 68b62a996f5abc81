package unnamed;

/**
 * Rect helpers.
 */
public final class RectUtil {

    /**
     * A copy of r with its edges swapped where needed, so that x <= right and y <= bottom.
     */
    public static Rect normalize(Rect r) {
        // For example, (10, 5, 2, 8) becomes (2, 5, 10, 8).
        return new Rect(Math.min(r.x, r.right), Math.min(r.y, r.bottom), Math.max(r.x, r.right), Math.max(r.y, r.bottom));
    }
}
