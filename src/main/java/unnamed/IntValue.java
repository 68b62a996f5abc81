package unnamed;

/**
 * Holds an int with flags and yields it boxed as a new Integer on each read.
 */
public final class IntValue extends FlaggedObject
{
    private int value;

    public IntValue(int ivalue, short flags)
    {
        super(flags);
        value = ivalue;
    }

    public final Object read(ScriptObject rootscope)
    {
        return new Integer(value);
    }
}
