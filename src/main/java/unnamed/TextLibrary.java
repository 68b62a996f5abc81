package unnamed;

/**
 * The "Text" library on the root object; no functions of it are part of this player.
 */
public final class TextLibrary extends NativeLibrary {
    public TextLibrary(ScriptObjectHandle root) {
        // Only the name is bound; there are no functions.
        super(root, "Text");
    }
}
