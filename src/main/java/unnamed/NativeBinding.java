package unnamed;

/**
 * The script object that exposes a NativeLibrary: its members are the library's functions, each
 * running the library's invoke with its index.
 */
public final class NativeBinding extends HostObject {
    private final NativeLibrary library;

    public NativeBinding(NativeLibrary library, ScriptObject scope) {
        super(scope);
        // library must be set before anything calls the overrides below, which all read it.
        this.library = library;
        writeProps(this);
    }

    public String getTitle() {
        return library.getName();
    }

    public String[] getMethodNames() {
        return library.getFunctionNames();
    }

    public Object invoke(int id, Arguments args) {
        return library.invoke(id, args);
    }
}
