package unnamed;

/**
 * One laid-out line of a text field: the text range it shows, its place and size in pixels, and
 * the pieces placed on it with their x offsets and widths.
 */
public final class LayoutNode {
    public int start;
    public int end;
    /** Left edge of the line's first piece, after margins, indent and alignment. */
    public int x;
    /**
     * The line's top in pixels within the field.
     */
    public int y;
    public int width;
    public int height;
    /** Room for the pieces: field width less margins and indent. */
    public int available;
    public int leading;
    public LayoutContext paragraph;
    /**
     * Number of pieces added; indexes from count on hold no piece.
     */
    public int count;
    private Component[] items = new Component[8];
    private int[] offsets = new int[8];
    private int[] widths = new int[8];

    /**
     * The line starts empty: end equals start until text is placed on it.
     */
    public LayoutNode(int start, LayoutContext paragraph) {
        this.start = start;
        this.end = start;
        this.paragraph = paragraph;
    }

    public void add(Component item, int itemX, int itemWidth) {
        // The three arrays always have the same length, so growing one means doubling all three
        // together.
        if (count == items.length) {
            Component[] i = new Component[count * 2];
            int[] o = new int[count * 2];
            int[] w = new int[count * 2];
            System.arraycopy(items, 0, i, 0, count);
            System.arraycopy(offsets, 0, o, 0, count);
            System.arraycopy(widths, 0, w, 0, count);
            items = i;
            offsets = o;
            widths = w;
        }
        items[count] = item;
        offsets[count] = itemX;
        widths[count] = itemWidth;
        count++;
    }

    /**
     * Only i below count gives a piece added with add.
     */
    public Component getItem(int i) {
        return items[i];
    }

    public int getItemX(int i) {
        return offsets[i];
    }

    public int getItemWidth(int i) {
        return widths[i];
    }
}
