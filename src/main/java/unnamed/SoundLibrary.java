package unnamed;

/**
 * The "Audio" library on the root object; no functions of it are part of this player.
 */
public final class SoundLibrary extends NativeLibrary {
    public SoundLibrary(ScriptObjectHandle root) {
        // Only the library name is set; no functions are declared here.
        super(root, "Audio");
    }
}
