package unnamed;

import java.util.Vector;

/**
 * Areas waiting to be redrawn, in the order they were added.
 */
public final class UpdateQueue {
    private Vector areas = new Vector();

    public void add(Rect area) {
        // No merging or de-duplication; the same area can be queued twice.
        areas.addElement(area);
    }

    public void clear() {
        areas.removeAllElements();
    }
}
