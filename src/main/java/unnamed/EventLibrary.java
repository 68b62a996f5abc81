package unnamed;

/**
 * The "Event" library: the canvas's EventSink. Its events (onAppletSuspend when the canvas is
 * hidden, onAppletResume when it shows again) call the handler of that name on the root object.
 */
public final class EventLibrary extends NativeLibrary implements EventSink {
    /** The controller whose canvas sends the events. */
    final PlayerController controller;

    public EventLibrary(ScriptObjectHandle root, PlayerController controller) {
        super(root, "Event");
        this.controller = controller;
    }

    public void fireEvent(String name, Object[] args) {
        // Every event goes to the root object under its own name; nothing here filters which names
        // are called.
        root.callFunction(name, args);
    }
}
