package unnamed;

/**
 * Axis-aligned rectangle given by its edges: x and y are the left and top edges, right and bottom
 * the right and bottom edges (exclusive). A rectangle with right <= x or bottom <= y is empty; an
 * empty rectangle takes no part in union and include. Used for bounds (twips or pixels), clips and
 * dirty areas.
 */
public class Rect extends Clearable {
    /** The shared empty rectangle; copy it, never change it. */
    public static final Rect EMPTY = new Rect();

    public int x;
    public int y;
    public int right;
    public int bottom;

    public Rect() {
    }

    /**
     * Takes edges, not width and height.
     */
    public Rect(int x, int y, int right, int bottom) {
        setBounds(x, y, right, bottom);
    }

    public Rect(Rect other) {
        set(other);
    }

    public final void setBounds(int x, int y, int right, int bottom) {
        this.x = x;
        this.y = y;
        this.right = right;
        this.bottom = bottom;
    }

    public final void set(Rect other) {
        setBounds(other.x, other.y, other.right, other.bottom);
    }

    /** Makes this rectangle empty (all edges 0). */
    public void clear() {
        // With all edges 0, right <= x holds, so isEmpty is true.
        setBounds(0, 0, 0, 0);
    }

    public final int getWidth() {
        return right - x;
    }

    public final int getHeight() {
        return bottom - y;
    }

    public final boolean isEmpty() {
        // For example, (0, 0, 10, 0) is empty: it has zero height.
        return right <= x || bottom <= y;
    }

    /** Returns the overlap of this rectangle and other as a new rectangle (empty when none). */
    public final Rect intersect(Rect other) {
        // Without overlap the edges cross. (0,0,10,10) and (20,0,30,10) give (20,0,10,10), which
        // is then cleared to all zeros.
        Rect r = new Rect(Math.max(x, other.x), Math.max(y, other.y),
                Math.min(right, other.right), Math.min(bottom, other.bottom));
        if (r.isEmpty()) {
            r.clear();
        }
        return r;
    }

    /** Returns a copy of this rectangle moved by dx, dy. */
    public final Rect offset(int dx, int dy) {
        return new Rect(x + dx, y + dy, right + dx, bottom + dy);
    }

    /** Grows this rectangle to cover other. */
    public final void include(Rect other) {
        // An empty rectangle is ignored, so a cleared one at the origin cannot stretch the bounds
        // to (0, 0).
        if (other.isEmpty()) {
            return;
        }
        // An empty receiver is replaced outright rather than merged with its zero edges.
        if (isEmpty()) {
            set(other);
            return;
        }
        setBounds(Math.min(x, other.x), Math.min(y, other.y),
                Math.max(right, other.right), Math.max(bottom, other.bottom));
    }

    /** Returns a new rectangle covering this one and other. */
    public final Rect union(Rect other) {
        Rect r = new Rect(this);
        r.include(other);
        return r;
    }

    /**
     * Reads a SWF RECT record: a 5-bit field size n, then xMin, xMax, yMin, yMax as signed n-bit
     * values, starting at the reader's bit position.
     */
    public final void read(BitReader reader) {
        // n is 0 to 31 bits per value.
        int n = reader.readUnsignedBits(5);
        int xMin = reader.readSignedBits(n);
        int xMax = reader.readSignedBits(n);
        int yMin = reader.readSignedBits(n);
        int yMax = reader.readSignedBits(n);
        // The record order is xMin, xMax, yMin, yMax; setBounds takes left, top, right, bottom.
        setBounds(xMin, yMin, xMax, yMax);
    }
}
