package unnamed;

import java.util.Vector;

/**
 * A display object holding others (a movie clip, or the stage's root node). Flag 131072 set means
 * its children take part in tab focus (tabChildren).
 */
public class ParentNode extends DisplayObject {
    public Vector children = new Vector();
    /** True for the node the stage shows; everything under it is on stage. */
    public boolean stageRoot;

    public ParentNode(boolean stageRoot) {
        this.stageRoot = stageRoot;
        // Tab children start on.
        flags |= 32768 | 131072;
    }

    public void addChild(DisplayObject child) { child.attachTo(this); }

    public void removeChild(DisplayObject child) { if (child.parent == this) child.detach(); }

    public void setTabChildren(boolean on) { flags = BitUtil.setFlag(flags, 131072, on); }

    public boolean isTabChildrenEnabled() {
        // Any ancestor with the flag cleared turns tab focus off for the whole subtree.
        return (flags & 131072) != 0 && (parent == null || parent.isTabChildrenEnabled());
    }

    public void attachTo(ParentNode node) {
        super.attachTo(node);
        // The parent changes first, so widgets below register against their new place on or off
        // stage.
        updateFocus();
    }

    public void detach() {
        super.detach();
        updateFocus();
    }

    /** Coming onto or leaving the stage, the widgets below register or unregister for focus. */
    private void updateFocus() {
        // Nested nodes are handled by recursing here, not through their own attachTo.
        for (int i = 0; i < children.size(); i++) {
            Object c = children.elementAt(i);
            // Children that are neither widgets nor nodes hold no focus and are passed over.
            if (c instanceof FocusableWidget) ((FocusableWidget) c).updateFocusRegistration(false);
            else if (c instanceof ParentNode) ((ParentNode) c).updateFocus();
        }
    }
}
