package unnamed;

import java.util.Vector;

/**
 * Display items made by definition loaders that are not yet on a document. A loader registers its
 * item when it loads and attaches it to a document when the document places it.
 */
public final class LoaderRegistry {
    public static final LoaderRegistry instance = new LoaderRegistry();

    private Vector pending = new Vector();

    /**
     * Both methods lock the instance, so register and attach never interleave on pending.
     */
    public synchronized void register(DisplayItem item) {
        if (!pending.contains(item)) {
            pending.addElement(item);
        }
    }

    /** Moves item from the pending list onto doc's display list. */
    public synchronized void attach(Document doc, DisplayItem item) {
        // The item goes onto doc even when it was never registered.
        pending.removeElement(item);
        doc.add(item);
    }
}
