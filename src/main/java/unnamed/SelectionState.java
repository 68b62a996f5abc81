/*
 * Tracks a selection over a view. attach binds the view and seeds the marks and the range stack
 * from its bounds, while enter and leave adjust a nesting depth. apply styles the rectangle on top
 * of the range stack, but only at depth zero, so attach must come before apply. reset empties
 * every field.
 */
package unnamed;

public final class SelectionState {
    private int depth;
    private MatrixStack range = new MatrixStack();
    private Rect startMark = new Rect();
    private Rect endMark = new Rect();
    private UpdateQueue pending = new UpdateQueue();
    private boolean active;
    private View owner;

    public void reset() {
        startMark.clear();
        endMark.clear();
        active = false;
        owner = null;
        range.clear();
        depth = 0;
        pending.clear();
    }

    public void attach(RenderContext document, View view) {
        depth = 0;
        active = document.isActive();
        Rect base = view.getBounds();
        if (active) {
            // The start mark is derived from the view bounds differently depending on whether the
            // context is active at attach time.
            startMark = Rects.activeBounds(base);
        } else {
            startMark = Rects.inactiveBounds(base);
        }
        endMark = base;
        owner = view;
        range.setBase(base);
    }

    public void apply(RenderStyle style) {
        // A style is ignored while nested inside enter, and a null style is ignored too.
        if (depth == 0 && style != null) {
            Rect selected = range.peek();
            owner.applyStyle(style, selected);
        }
    }

    public void enter() {
        depth++;
    }

    public void leave() {
        depth--;
    }

    public boolean isActive() {
        // This reports the nesting depth, not the active flag that attach sets.
        return depth > 0;
    }

    public void extend(Rect rect) {
        range.push(rect);
    }

    public void clear() {
        range.pop();
    }
}
