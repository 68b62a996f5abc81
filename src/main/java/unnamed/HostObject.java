package unnamed;

/**
 * A script object backed by a host class: its methods are the names getMethodNames lists, run by
 * index through invoke(id, args), and its events go to the listeners scripts add.
 */
public class HostObject extends ScriptObject {
    public ScriptObjectHandle scriptObject;
    public ScriptObject context;
    private ListenerList listeners = new ListenerList();

    public HostObject(ScriptObject scope) {
        super(Player.instance().objectPrototype);
        context = scope;
        scriptObject = new ScriptObjectHandle(this);
    }

    public String getTitle() {
        return null;
    }

    /**
     * The position in this array is the method id that invoke receives, so order matters.
     */
    public String[] getMethodNames() {
        return new String[0];
    }

    public void addListener(Arguments args) {
        // Only the first argument is used.
        listeners.add(Values.toObject(args.get(0)));
    }

    public void removeListener(Arguments args) {
        listeners.remove(Values.toObject(args.get(0)));
    }

    /**
     * Calls the handler event on every listener; a null array passes no arguments.
     */
    public void callFunction(String event, Object[] args) {
        listeners.broadcast(event, args == null ? Arguments.EMPTY : new Arguments(args, args.length));
    }

    /**
     * Writes this host's methods onto obj, the script object that exposes it (the library that
     * makes a host object passes the object itself).
     */
    public void writeProps(ScriptObject obj) {
        String[] names = getMethodNames();
        for (int i = 0; i < names.length; i++) {
            // Each function holds this host and the index i, so calling it runs this host's invoke
            // with method id i.
            obj.setValue(names[i], new FunctionObject(this, i));
        }
    }
}
