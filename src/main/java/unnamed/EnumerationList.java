package unnamed;

import java.util.Vector;

/**
 * The member names a for-in enumeration collects, in the order they were added.
 */
public final class EnumerationList {
    public Vector names = new Vector();

    public void clear() {
        names.removeAllElements();
    }

    public void addIndex(int index) {
        // Indices are not checked for duplicates; addName skips a name already added as an index's
        // decimal string.
        names.addElement(Integer.toString(index));
    }

    public void addName(String name) {
        if (!names.contains(name)) {
            names.addElement(name);
        }
    }
}
