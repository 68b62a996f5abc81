package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Exported symbol names of a movie and the character ids they stand for.
 */
public final class SymbolTable {
    private final Hashtable ids = new Hashtable();

    public void add(String name, int id) {
        // Hashtable does not take a null name; an existing name gets the new id.
        ids.put(name, new Integer(id));
    }

    /**
     * Returns the character id exported under name, or -1.
     */
    public int getId(String name) {
        Integer id = (Integer) ids.get(name);
        return id == null ? -1 : id.intValue();
    }

    public int size() {
        return ids.size();
    }

    /** The exported names. */
    public Enumeration names() {
        // Hashtable gives the names in no fixed order.
        return ids.keys();
    }
}
