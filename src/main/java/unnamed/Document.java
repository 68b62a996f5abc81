package unnamed;

import java.util.Vector;

/**
 * A movie's display list of items, drawn in the order they were attached.
 */
public class Document {
    private Vector items = new Vector();

    public final void add(DisplayItem item) {
        // Duplicates by equals are ignored, so an item draws once per pass.
        if (!items.contains(item)) {
            items.addElement(item);
        }
    }

    public final int size() {
        return items.size();
    }

    public final DisplayItem getItem(int index) {
        return (DisplayItem) items.elementAt(index);
    }

    /** Draws each item whose bounds meet clip. */
    public void draw(RenderContext context, Rect clip) {
        // Drawn in index order, so later items paint over earlier ones. Each item gets the full
        // clip, not the intersection.
        for (int i = 0; i < items.size(); i++) {
            DisplayItem item = getItem(i);
            if (!item.getBounds().intersect(clip).isEmpty()) {
                item.draw(context, clip);
            }
        }
    }
}
