/*
 * Draw command that pairs a Drawable with a copy of a transform and its device-space bounds. Jobs
 * are reused through a static free list linked by nextInPool. obtain pops a pooled job or
 * allocates one, recycle pushes it back, and draw clips to the job's bounds before handing off to
 * the target.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RenderJob implements RenderItem {
    public Rect bounds;
    private Drawable target;
    private Transform transform;
    private ColorTable paintState;
    public RenderJob nextInPool;
    private static RenderJob pool;
    private static int poolSize;
    private static Rect scratchRect = new Rect();

    public static RenderJob obtain(Drawable target, Transform transform, Rect localClip, ColorTable paintState, int color, boolean isLocal) {
        RenderJob job;
        if (pool == null) {
            job = new RenderJob();
        } else {
            job = pool;
            pool = pool.nextInPool;
            poolSize--;
        }
        // The local clip is mapped through the transform. setup then copies the transform and the
        // bounds into the job's own objects, so the caller may change its arguments afterwards.
        job.setup(target, transform, transform.map(localClip), paintState, color);
        return job;
    }

    private RenderJob() {
        this.bounds = new Rect();
        this.transform = new Transform();
        this.paintState = new ColorTable();
    }

    private void setup(Drawable target, Transform transform, Rect bounds, ColorTable paintState, int color) {
        this.target = target;
        this.transform.set(transform);
        this.bounds.set(bounds);
        this.nextInPool = null;
    }

    public final void recycle() {
        // Once the pool holds RenderConfig.jobPoolSize jobs, further recycled jobs are not kept.
        if (poolSize < RenderConfig.jobPoolSize) {
            this.target = null;
            this.nextInPool = pool;
            poolSize++;
            pool = this;
        }
    }

    /** As a group's child the job draws with its own transform. */
    public final void draw(Graphics g, Rect clip, Transform transform) {
        draw(g, clip);
    }

    public final void draw(Graphics g, Rect clip) {
        // scratchRect is one static Rect shared by every job.
        scratchRect.set(clip.intersect(this.bounds));
        this.target.draw(g, scratchRect, this.transform, this.paintState);
    }
}
