package unnamed;

/**
 * Caret search filled in while a text field is painted. State 0 does nothing, 1 places the caret at
 * index, 2 finds the index nearest targetX on line; both move to 3 once the caret is placed, and
 * x, y, height and line then give where it is.
 */
public final class Selection {
    public int state;
    public int index;
    public int x;
    public int y;
    public int height;
    /**
     * Input for state 2, and output once the state is 3.
     */
    public int line;
    public int targetX;
}
