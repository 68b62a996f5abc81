package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Where the engine draws the movie: a Graphics, the viewport in twips, and a flag telling that the
 * movie changed since it was last painted (the player repaints only then).
 */
public abstract class RenderTarget {
    public Graphics graphics;
    public Rect viewport = new Rect();
    private boolean pending;
    /** The part (pixels) to paint on the next repaint; null for the whole movie. */
    public Rect repaintArea;

    public void setViewport(Rect viewport) {
        // The object is kept, not copied, and the whole movie is marked changed.
        this.viewport = viewport;
        invalidate();
    }

    public boolean hasPendingChanges() {
        return pending;
    }

    /**
     * Marks the movie as changed, so it is painted on the next repaint.
     */
    public void invalidate() {
        pending = true;
        // A null area means the whole movie and overrides any partial area gathered so far.
        repaintArea = null;
    }

    /**
     * Marks area (pixels) as changed; when the whole movie is to be painted already, it stays so.
     */
    public void invalidate(Rect area) {
        // The first change since validate starts a fresh copy of area.
        if (!pending) {
            repaintArea = new Rect(area);
        } else if (repaintArea != null) {
            repaintArea.include(area);
        }
        pending = true;
    }

    /**
     * Marks the movie as painted.
     */
    public void validate() {
        // repaintArea is left as is; the next invalidate(area) replaces it because pending is
        // false.
        pending = false;
    }
}
