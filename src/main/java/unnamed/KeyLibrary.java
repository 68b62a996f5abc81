package unnamed;

/**
 * The "Keys" library on the root object; no functions of it are part of this player.
 */
public final class KeyLibrary extends NativeLibrary {
    public KeyLibrary(ScriptObjectHandle root) {
        // Binds an empty library, so the name exists on the root object.
        super(root, "Keys");
    }
}
