package unnamed;

/**
 * STAND-IN for the renderer core (not rebuilt here): it maps rectangles to device pixels and
 * collects the device area of everything handed to it, so the caller knows what to repaint.
 */
public class Renderer {
    /** Local (twips) to device transform. */
    public Transform transform = new Transform(0, 0, Constants.UNIT / 20, Constants.UNIT / 20);
    /** Device area touched since the last clear. */
    public Rect dirty = new Rect();

    public Rect toDevice(Rect r) {
        return transform.map(r);
    }

    /** Adds the device area of the context's bounds to the dirty area. */
    public void draw(RenderContext context) {
        dirty.include(toDevice(context.bounds));
    }
}
