package unnamed;

/**
 * Selection marks for a view's bounds.
 */
public final class Rects {
    private Rects() {
    }

    /** An active view's selection mark covers the whole view (a copy of bounds). */
    public static Rect activeBounds(Rect bounds) {
        return new Rect(bounds);
    }

    /** An inactive view's mark is collapsed to the view's top-left corner (empty). */
    public static Rect inactiveBounds(Rect bounds) {
        // Zero width and height make it empty, so include and union ignore it.
        return new Rect(bounds.x, bounds.y, bounds.x, bounds.y);
    }
}
