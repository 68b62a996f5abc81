package unnamed;

/**
 * The "Util" library on the root object; no functions of it are part of this player.
 */
public final class UtilLibrary extends NativeLibrary {
    public UtilLibrary(ScriptObjectHandle root) {
        // Only the name is registered; no functions are added.
        super(root, "Util");
    }
}
