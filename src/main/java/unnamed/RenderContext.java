package unnamed;

/**
 * State of one drawing pass, or of one event raised during it (a button roll-over): the renderer,
 * the transform to device space and its inverse, the bounds and the owner/target being drawn.
 * Contexts are pooled: take one with obtain (or GraphicsFactory.createDefault / createWith); fire
 * hands it to its renderer and gives it back to the pool.
 */
public class RenderContext {
    /**
     * At most 8 idle contexts are kept; a context fired while the pool is full is left to the
     * garbage collector.
     */
    private static final int POOL_LIMIT = 8;
    /**
     * The pool is a list linked through nextInPool; poolSize counts its entries.
     */
    private static RenderContext pool;
    private static int poolSize;

    /** Never null: a fresh context has a renderer of its own. */
    public Renderer renderer = new Renderer();
    /** Local to device space. */
    public Transform transform = new Transform();
    /** Device to local space. */
    public Transform inverseTransform = new Transform();
    public Rect bounds = new Rect();
    /** Movie (root script object) the drawn object belongs to. */
    public Object owner;
    /** What the pass or event is about (for a button event: its action). */
    public Object target;
    /** True while the drawn view has the focus. */
    public boolean active;
    private RenderContext nextInPool;

    public static RenderContext obtain() {
        RenderContext c = pool;
        if (c == null) {
            // An empty pool gives a new context.
            return new RenderContext();
        }
        pool = c.nextInPool;
        // Unlinked so the taken context holds no reference into the pool.
        c.nextInPool = null;
        poolSize--;
        return c;
    }

    public void reset() {
        // Fresh objects rather than cleared ones: copyFrom shares the renderer with its source, so
        // a reused context must not keep it.
        renderer = new Renderer();
        transform = new Transform();
        inverseTransform = new Transform();
        bounds.clear();
        owner = null;
        target = null;
        active = false;
    }

    /** Copies source into this context; the transforms and bounds are copied, not shared. */
    public void copyFrom(RenderContext source) {
        // The renderer is shared, not copied: both contexts draw into the same one.
        renderer = source.renderer;
        transform.set(source.transform);
        inverseTransform.set(source.inverseTransform);
        bounds.set(source.bounds);
        owner = source.owner;
        target = source.target;
        active = source.active;
    }

    public final void setOwner(Object owner) {
        this.owner = owner;
    }

    public final void setBounds(Rect bounds) {
        this.bounds.set(bounds);
    }

    public final boolean isActive() {
        return active;
    }

    /** Hands this context to its renderer, then returns it to the pool. */
    public final void fire() {
        // Drawn before reset, so the renderer sees the context's state.
        renderer.draw(this);
        // A context beyond the limit is neither reset nor kept.
        if (poolSize < POOL_LIMIT) {
            reset();
            nextInPool = pool;
            pool = this;
            poolSize++;
        }
    }
}
