package unnamed;

/**
 * Base class whose clear method does nothing unless a subclass overrides it.
 */
public abstract class Clearable
{
    public void clear()
    {
    }
}
