package unnamed;

/**
 * The selected character range [start, end) of a text field; drawn only while active.
 */
public final class Highlight {
    public boolean active;
    public int start;
    /**
     * end is exclusive, so a start equal to end selects nothing.
     */
    public int end;
}
