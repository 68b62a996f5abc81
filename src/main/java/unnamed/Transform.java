package unnamed;

/**
 * 2D affine transform as in a SWF MATRIX: scaleX, rotate0, rotate1, scaleY are 16.16 fixed point,
 * tx and ty whole units. x' = scaleX*x + rotate1*y + tx, y' = rotate0*x + scaleY*y + ty.
 */
public class Transform {
    public int scaleX;
    public int rotate0;
    public int rotate1;
    public int scaleY;
    public int tx;
    public int ty;

    /** The identity transform. */
    public Transform() {
        // rotate0 and rotate1 stay at their default 0, so this is the identity.
        this(0, 0, Constants.UNIT, Constants.UNIT);
    }

    /** A translate-and-scale transform; scales are 16.16 fixed point. */
    public Transform(int tx, int ty, int scaleX, int scaleY) {
        this.tx = tx;
        this.ty = ty;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public final void set(Transform t) {
        scaleX = t.scaleX;
        rotate0 = t.rotate0;
        rotate1 = t.rotate1;
        scaleY = t.scaleY;
        tx = t.tx;
        ty = t.ty;
    }

    /** Reads a SWF MATRIX record (the reader is on a byte boundary afterwards). */
    public final void read(BitReader reader) {
        reader.alignByte();
        // Defaults for a record that leaves out the scale or rotate part: unit scale, no rotation.
        scaleX = scaleY = Constants.UNIT;
        rotate0 = rotate1 = 0;
        if (reader.readBit()) {
            // Each part gives a 5-bit field width, then two signed values of that many bits.
            int n = reader.readUnsignedBits(5);
            scaleX = reader.readSignedBits(n);
            scaleY = reader.readSignedBits(n);
        }
        if (reader.readBit()) {
            int n = reader.readUnsignedBits(5);
            rotate0 = reader.readSignedBits(n);
            rotate1 = reader.readSignedBits(n);
        }
        // The translate part has no presence bit and is always read.
        int n = reader.readUnsignedBits(5);
        tx = reader.readSignedBits(n);
        ty = reader.readSignedBits(n);
        reader.alignByte();
    }

    /** The mapped x of point (x, y), in 16.16 fixed point (see MathUtil.toFixed). */
    public final long transformX(int x, int y) {
        // tx is whole units, shifted into 16.16 to add to the products; long keeps them from
        // overflowing. E.g. scale UNIT, x 3, tx 2 gives 5 << 16.
        return (long) scaleX * x + (long) rotate1 * y + ((long) tx << 16);
    }

    /** The mapped y of point (x, y), in 16.16 fixed point. */
    public final long transformY(int x, int y) {
        return (long) rotate0 * x + (long) scaleY * y + ((long) ty << 16);
    }

    /** True when the transform squashes everything onto a line or a point. */
    public final boolean isDegenerate() {
        // Zero determinant; the long products keep 16.16 values from overflowing.
        return (long) scaleX * scaleY - (long) rotate0 * rotate1 == 0;
    }

    /** Returns the bounding rectangle of r's four corners after mapping; an empty r stays empty. */
    public final Rect map(Rect r) {
        if (r.isEmpty()) {
            return new Rect();
        }
        int x0 = MathUtil.toFixed(transformX(r.x, r.y));
        int y0 = MathUtil.toFixed(transformY(r.x, r.y));
        // Starts from one corner and grows over the other three, since rotation can put any corner
        // outermost.
        Rect out = new Rect(x0, y0, x0, y0);
        corner(out, r.right, r.y);
        corner(out, r.x, r.bottom);
        corner(out, r.right, r.bottom);
        return out;
    }

    private void corner(Rect out, int x, int y) {
        int px = MathUtil.toFixed(transformX(x, y));
        int py = MathUtil.toFixed(transformY(x, y));
        out.setBounds(Math.min(out.x, px), Math.min(out.y, py), Math.max(out.right, px), Math.max(out.bottom, py));
    }
}
