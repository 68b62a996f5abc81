package unnamed;

/**
 * The shared colour palette that shapes index into: entry i is an ARGB colour. Indices never set
 * give 0 (transparent black).
 */
public class ColorTable {
    private static int colors[] = new int[16];

    public static int getColor(int index) {
        // An index out of range reads as 0 instead of throwing.
        if (index < 0 || index >= colors.length) {
            return 0;
        }
        return colors[index];
    }

    public static void setColor(int index, int argb) {
        if (index >= colors.length) {
            // Grows to at least double the size. Setting index 40 on 16 entries gives max(41, 32)
            // = 41.
            int grown[] = new int[MathUtil.max(index + 1, colors.length * 2)];
            System.arraycopy(colors, 0, grown, 0, colors.length);
            colors = grown;
        }
        colors[index] = argb;
    }
}
