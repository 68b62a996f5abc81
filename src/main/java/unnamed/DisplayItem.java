package unnamed;

/**
 * An item a loaded definition puts on a document's display list: it draws itself and reports its
 * bounds.
 */
public abstract class DisplayItem {
    /**
     * Document calls this only when getBounds() intersects clip.
     */
    public abstract void draw(RenderContext context, Rect clip);

    public abstract Rect getBounds();
}
