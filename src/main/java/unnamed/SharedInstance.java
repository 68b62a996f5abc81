/*
 * Eager singleton: the only instance is created when the class loads and returned by getInstance,
 * and the private constructor blocks any other.
 */
package unnamed;

public final class SharedInstance extends SingletonBase
{
    private static final SharedInstance instance = new SharedInstance();

    public static SharedInstance getInstance()
    {
        return instance;
    }

    private SharedInstance()
    {
    }
}
