package unnamed;

import java.util.Vector;

/**
 * Script objects that listen for a host object's events.
 */
public final class ListenerList {
    private Vector listeners = new Vector();

    /**
     * Adds a listener once; null is ignored.
     */
    public void add(ScriptObject listener) {
        // contains compares with equals, so adding a listener a second time does nothing.
        if (listener != null && !listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public boolean remove(ScriptObject listener) {
        return listeners.removeElement(listener);
    }

    public void clear() {
        listeners.removeAllElements();
    }

    /**
     * Calls the handler event on every listener that has one, in the order they were added.
     */
    public void broadcast(String event, Arguments args) {
        // The loop runs over a copy, so listeners added or removed by a handler take effect from
        // the next broadcast on.
        ScriptObject[] copy = new ScriptObject[listeners.size()];
        listeners.copyInto(copy);
        for (int i = 0; i < copy.length; i++) {
            copy[i].fireEvent(event, args);
        }
    }
}
