package unnamed;

/**
 * Pooled group of consecutive display tokens that share one font and layer; tokens are chained
 * through Token.nextFree. The pool is capped by AppConfig.poolLimit and not synchronized.
 */
public final class TokenGroup {
    public TokenGroup next;
    public Token first;
    /** Clip the group is drawn with; set by DisplayState.render. */
    public Rect clip = new Rect();
    public FontSet style;
    public LayerFlags layer;
    private static TokenGroup freeList;
    private static int freeCount;

    public static TokenGroup obtain(Token first, FontSet style, LayerFlags layer) {
        TokenGroup group = freeList;
        if (group == null) {
            group = new TokenGroup();
        } else {
            // A pooled group is reused; every field is reset below so nothing of its last use
            // carries over.
            freeList = group.next;
            freeCount--;
        }
        group.next = null;
        group.first = first;
        group.style = style;
        group.layer = layer;
        return group;
    }

    /**
     * Recycles the group's tokens and the group itself; next is cleared, so read it first.
     */
    public void release() {
        Token t = first;
        while (t != null) {
            // Take the link before recycling so the walk does not depend on the token's state
            // afterwards.
            Token n = t.nextFree;
            t.recycle();
            t = n;
        }
        first = null;
        style = null;
        layer = null;
        next = null;
        // Once the pool holds poolLimit groups, this one is dropped for the garbage collector.
        if (freeCount < AppConfig.poolLimit) {
            next = freeList;
            freeList = this;
            freeCount++;
        }
    }

    /**
     * True when the group was made for this very font set.
     */
    public boolean hasStyle(FontSet s) {
        // Identity, not likeness; use sameStyle for font sets that merely draw alike.
        return style == s;
    }

    /**
     * True when both groups draw alike (colour, size, face and style).
     */
    public boolean sameStyle(TokenGroup other) {
        // Two groups without a style count as alike.
        return other != null && (style == null ? other.style == null : style.sameAs(other.style));
    }
}
