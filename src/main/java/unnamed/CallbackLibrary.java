package unnamed;

/**
 * The "Callback" library on the root object; no functions of it are part of this player.
 */
public final class CallbackLibrary extends NativeLibrary {
    public CallbackLibrary(ScriptObjectHandle root) {
        // This name is the one the library gets on the root object.
        super(root, "Callback");
    }
}
