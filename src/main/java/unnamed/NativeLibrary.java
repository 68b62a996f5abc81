package unnamed;

/**
 * A set of native functions offered to script under one name (PlayerController.bind puts each on
 * the root object, SystemLibrary on System). A library lists its function names and runs them by
 * index; NativeBinding is the script object that exposes them.
 */
public abstract class NativeLibrary {
    /** The root object the library is bound for. */
    protected final ScriptObjectHandle root;
    private final String name;

    protected NativeLibrary(ScriptObjectHandle root, String name) {
        this.root = root;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The library's function names; a function's id is its index here. */
    public String[] getFunctionNames() {
        // A library with no functions by default; invoke then never sees a valid id.
        return new String[0];
    }

    public Object invoke(int id, Arguments args) {
        return Values.UNDEFINED;
    }
}
