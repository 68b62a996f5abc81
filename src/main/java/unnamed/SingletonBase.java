package unnamed;

/**
 * Base of the classes that exist as one shared instance, reached through their getInstance();
 * the constructor is protected so only the subclass itself makes that instance.
 */
public abstract class SingletonBase {
    /**
     * Subclasses make their single instance themselves; the abstract base is never made alone.
     */
    protected SingletonBase() {
    }
}
