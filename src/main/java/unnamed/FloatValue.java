/*
 * Holds a float with flags and yields it boxed as a new Float on each read.
 */
package unnamed;

public final class FloatValue extends FlaggedObject
{
    private float value;

    public FloatValue(float fvalue, short flags)
    {
        super(flags);
        value = fvalue;
    }

    public final Object read(ScriptObject rootscope)
    {
        return new Float(value);
    }
}
