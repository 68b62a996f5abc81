package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Container that draws each child in order with the parent's matrix and clip.
 */
public final class DisplayGroup extends RenderNode
{
    private RenderItem children[];

    public DisplayGroup(RenderItem kids[])
    {
        children = kids;
    }

    /**
     * The gradient argument is not passed on to the children.
     */
    public final void paint(Graphics g, Matrix parentMatrix, ClipArea clip, Gradient grad)
    {
        int n = children.length;
        for(int i = 0; i < n; i++)
            children[i].draw(g, parentMatrix, clip);
    }

    /**
     * Visibility depends only on the clip, not on the children.
     */
    public final boolean isVisible(ClipArea clip)
    {
        return clip.isValid();
    }
}
