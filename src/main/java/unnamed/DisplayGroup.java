package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Container that draws each child in order with the parent's matrix and clip.
 */
public final class DisplayGroup extends Drawable
{
    private RenderItem children[];

    public DisplayGroup(RenderItem kids[])
    {
        children = kids;
    }

    /**
     * The colour table is not passed on to the children.
     */
    public final void draw(Graphics g, Rect clip, Transform transform, ColorTable colors)
    {
        int n = children.length;
        for(int i = 0; i < n; i++)
            children[i].draw(g, clip, transform);
    }

    /**
     * Visibility depends only on the transform, not on the children.
     */
    public final boolean isVisible(Transform transform)
    {
        return !transform.isDegenerate();
    }
}
