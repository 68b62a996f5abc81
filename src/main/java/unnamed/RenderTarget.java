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

    public void setViewport(Rect viewport) {
        this.viewport = viewport;
        pending = true;
    }

    public boolean hasPendingChanges() {
        return pending;
    }

    /**
     * Marks the movie as changed, so it is painted on the next repaint.
     */
    public void invalidate() {
        pending = true;
    }

    /**
     * Marks the movie as painted.
     */
    public void validate() {
        pending = false;
    }
}
