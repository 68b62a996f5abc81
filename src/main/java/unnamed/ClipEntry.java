package unnamed;

/**
 * Pooled entry of a MatrixStack: the clip rectangle of one level and the link to the level below.
 */
public final class ClipEntry {
    private static final int POOL_LIMIT = 16;
    private static ClipEntry pool;
    private static int poolSize;

    public ClipEntry next;
    public Rect clip = new Rect();

    /** Returns an entry whose clip is clip limited to base. */
    public static ClipEntry obtain(Rect base, Rect clip) {
        ClipEntry e = pool;
        if (e == null) {
            e = new ClipEntry();
        } else {
            // Takes the head of the free list when there is one.
            pool = e.next;
            poolSize--;
        }
        e.next = null;
        // Each level's clip is limited to base, so it is never larger than the level below.
        e.clip.set(clip.intersect(base));
        return e;
    }

    public void release() {
        // At most 16 entries are pooled. Any further released entries are left to the garbage
        // collector.
        if (poolSize < POOL_LIMIT) {
            // The clip is cleared before pooling. An entry must not be used after release.
            clip.clear();
            next = pool;
            pool = this;
            poolSize++;
        }
    }
}
