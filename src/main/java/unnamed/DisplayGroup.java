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
     * The gradient argument is not passed on to the children.
     */
    public final void draw(Graphics g, Rect parentMatrix, Transform clip, ColorTable grad)
    {
        int n = children.length;
        for(int i = 0; i < n; i++)
            children[i].draw(g, parentMatrix, clip);
    }

    /**
     * Visibility depends only on the clip, not on the children.
     */
    public final boolean isVisible(Transform clip)
    {
        return !clip.isDegenerate();
    }
}
