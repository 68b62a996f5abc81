package unnamed;

/**
 * Error part of a licence server answer: the message to show and its key, one slot each.
 */
public final class Resettable {
    public String[] messages = { null };
    public String[] keys = { null };

    public void reset() {
        messages[0] = null;
        keys[0] = null;
    }
}
