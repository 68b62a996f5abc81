package unnamed;

/**
 * The script runtime: the root object with the built-in classes under their script names, the
 * runtime-wide lists, and the entry points the player gives scripts (requests, sockets, launching).
 */
public final class Player {
    private static Player instance;
    /**
     * The controller that launches URLs for scripts; set when the MIDlet makes it.
     */
    public static PlayerController launcher;
    /**
     * Facts of the movie being played.
     */
    public static ContentInfo movieInfo = new ContentInfo();

    public ScriptObject globalScope;
    public ScriptObject objectPrototype;
    public ConstructorFunction objectConstructor;
    public ConstructorFunction arrayConstructor;
    public ConstructorFunction xmlClass;
    public ConstructorFunction nodeConstructor;
    public ConstructorFunction socketClass;
    public StageObject stage;
    public EnumerationList enumeration = new EnumerationList();
    public FocusManager focusManager = new FocusManager();
    private boolean highQuality = true;

    public static synchronized Player instance() {
        // Made on first use; the class lock keeps two threads from each making one.
        if (instance == null) {
            reset();
        }
        return instance;
    }

    /**
     * Makes a fresh runtime with its root object.
     */
    public static synchronized void reset() {
        // Stage settings are cleared before the new runtime is built.
        StageHost.getInstance().settings = null;
        instance = new Player();
        instance.init();
    }

    private void init() {
        // Built first: every prototype below chains to it.
        objectPrototype = new ObjectPrototype();
        // The scope must exist before the constructors, which all take it.
        globalScope = new ScriptObject(objectPrototype);
        objectConstructor = new ConstructorFunction(globalScope, objectPrototype);
        arrayConstructor = new ConstructorFunction(globalScope, new IndexedList(objectPrototype, null));
        register("Object", objectConstructor);
        register("Array", arrayConstructor);
        register("Number", new NumberClass(globalScope, objectPrototype));
        register("Boolean", new ConstructorFunction(globalScope, new BooleanCtor(objectPrototype, null)));
        XmlNode nodeProto = new XmlNode(objectPrototype, null);
        nodeConstructor = new ConstructorFunction(globalScope, nodeProto);
        // XML objects inherit from the XMLNode prototype, so they have the node members too.
        xmlClass = new ConstructorFunction(globalScope, new XmlLoader(nodeProto, null));
        socketClass = new ConstructorFunction(globalScope, new SocketObject(objectPrototype));
        register("XMLNode", nodeConstructor);
        register("XML", xmlClass);
        register("XMLSocket", socketClass);
        register("TextFormat", new ConstructorFunction(globalScope, new TextFormat(objectPrototype, null)));
        register("TextField", new ConstructorFunction(globalScope, new ScriptObject(objectPrototype)));
        register("SharedObject", new GetLocalFunction(globalScope, new ScriptObject(objectPrototype)));
        // The stage size is in twips from movieInfo at this moment: 240 by 320 pixels gives 4800
        // by 6400.
        register("Stage", stage = new StageObject(objectPrototype, movieInfo.width * 20, movieInfo.height * 20));
        register("System", new ScriptObject(objectPrototype));
    }

    private void register(String name, ScriptObject value) {
        globalScope.setMember(name, value, 0);
        if (value instanceof ConstructorFunction) {
            ScriptObject proto = ((ConstructorFunction) value).prototype;
            if (proto != null) {
                // Links each prototype back to its constructor, overwriting any earlier link.
                proto.constructor = (ConstructorFunction) value;
            }
        }
    }

    public IndexedList newArray(Arguments args) {
        return (IndexedList) arrayConstructor.newInstance(args);
    }

    public ConstructorFunction textFieldClass() {
        // Looked up by name on each call rather than kept in a field.
        return (ConstructorFunction) globalScope.getMember("TextField", false);
    }

    public ConstructorFunction getTextFormatClass() {
        return (ConstructorFunction) globalScope.getMember("TextFormat", false);
    }

    public boolean isHighQuality() {
        return highQuality;
    }

    public void setHighQuality(boolean high) {
        highQuality = high;
    }

    /**
     * Opens a request for url: a GET when data is null, otherwise a POST of the first length bytes
     * of data with the given content type.
     */
    public static Request openRequest(String url, String contentType, byte[] data, int length) {
        // With data null, contentType and length are not needed.
        return new Request(url, contentType, data, length);
    }

    /**
     * The poller that serves the script sockets.
     */
    public static SocketApi network() {
        return SocketApi.instance;
    }

    public static ContentInfo config() {
        return movieInfo;
    }
}
