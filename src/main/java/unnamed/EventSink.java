package unnamed;

/**
 * Receives the canvas events (onAppletSuspend, onAppletResume) and passes them to script.
 */
public interface EventSink {
    /**
     * @param name the script handler to call
     * @param args its arguments, or null for none
     */
    void fireEvent(String name, Object[] args);
}
