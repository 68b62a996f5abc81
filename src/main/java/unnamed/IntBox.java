package unnamed;

/**
 * Mutable wrapper around a single int whose value field any holder may change.
 */
public class IntBox
{
    public int value;

    public IntBox(int initial)
    {
        value = initial;
    }
}
