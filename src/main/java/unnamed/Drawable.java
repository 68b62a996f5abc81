package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Something that draws itself on a MIDP Graphics inside a clip rectangle, through a transform,
 * with a colour table.
 */
public abstract class Drawable {
    public abstract void draw(Graphics g, Rect clip, Transform transform, ColorTable colors);

    /** False when nothing would show through the transform. */
    public abstract boolean isVisible(Transform transform);
}
