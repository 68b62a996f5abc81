package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A child of a DisplayGroup: drawn inside the group's clip rectangle with its transform.
 */
public interface RenderItem {
    /**
     * Draws with g inside clip, mapping the item's coordinates through transform; both come from
     * the enclosing group.
     */
    void draw(Graphics g, Rect clip, Transform transform);
}
