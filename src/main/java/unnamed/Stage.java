package unnamed;

/**
 * What an engine is started on: it is handed the movie's root object once the engine made it.
 */
public interface Stage {
    /**
     * Session stores the root for events and binds the native libraries on it.
     */
    void setRootHandle(ScriptObjectHandle root);
}
