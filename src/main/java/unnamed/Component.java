package unnamed;

/**
 * An item that text layout places on lines: it measures its current piece, can be shortened to
 * a width, moves on to its next piece, and paints the placed piece into a display state.
 * Flags: 2 breaking space, 4 space or line break, 8 collapsed, 32 line break, 64 last piece of the
 * text or one right before a line break.
 */
public abstract class Component {

    public abstract void paint(DisplayState display, int x, int y, int width, int line, boolean isLastSegment,
        boolean hasNextSamestyle);

    public abstract boolean advance();

    public abstract LayoutNode getOwner();

    public abstract int getHeight();

    public abstract Rect getBounds();

    public abstract int getFlags();

    public abstract int getLength();

    /**
     * Together with setLength, this shortens the current piece to a width.
     */
    public abstract int fitLength(int maxWidth);

    public abstract boolean setLength(int value);

    public abstract void setCollapsed(boolean collapsed);

    public abstract boolean isEmpty();
}
