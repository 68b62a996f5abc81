package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * STAND-IN for the renderer core (not rebuilt here): it maps rectangles to device pixels, collects
 * the device area of everything handed to it, so the caller knows what to repaint, and draws the
 * jobs handed to it as one group on the compositor's graphics, inside the top of its clip stack.
 */
public class Renderer {
    /** Local (twips) to device transform. */
    public Transform transform = new Transform(0, 0, Constants.UNIT / 20, Constants.UNIT / 20);
    /** Device area touched since the last clear. */
    public Rect dirty = new Rect();
    /** Device clips to draw in; the owner of the screen sets its base. */
    public MatrixStack clips = new MatrixStack();
    /** Jobs handed in since the last draw. */
    public Vector jobs = new Vector();

    public Rect toDevice(Rect r) {
        return transform.map(r);
    }

    public void add(RenderJob job) {
        jobs.addElement(job);
    }

    /**
     * Adds the device area of the context's bounds to the dirty area, and draws the jobs handed in
     * since the last draw as one group (nothing is drawn while the compositor has no graphics).
     */
    public void draw(RenderContext context) {
        // The dirty area grows even when nothing is drawn for lack of graphics.
        dirty.include(toDevice(context.bounds));
        // Jobs are copied out and the list is emptied first, so jobs added during drawing wait for
        // the next draw.
        RenderItem[] items = new RenderItem[jobs.size()];
        jobs.copyInto(items);
        jobs.removeAllElements();
        Graphics g = Compositor.INSTANCE.graphics;
        if (g != null) {
            // Clipped to the top of the clip stack.
            new DisplayGroup(items).draw(g, clips.peek(), transform, null);
        }
        // Jobs are recycled after every draw, with or without graphics; nothing may use them
        // afterwards.
        for (int i = 0; i < items.length; i++) {
            ((RenderJob) items[i]).recycle();
        }
    }
}
