package unnamed;

/**
 * The script side of a session: the root object of the movie being played, to which the player
 * sends its events.
 */
public final class ScriptEnvironment {
    public ScriptObjectHandle root;

    /**
     * Calls the root object's handler of that name, if the movie set one.
     */
    public void fire(String handler, Object[] args) {
        // Read once into a local so the null check and the call use the same root, even if stop()
        // clears it meanwhile.
        ScriptObjectHandle r = root;
        if (r != null) {
            r.callFunction(handler, args);
        }
    }
}
