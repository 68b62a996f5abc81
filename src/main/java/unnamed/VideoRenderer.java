/*
 * RenderTarget for the video canvas that holds the video's dirty rectangle and two flag bits: bit
 * 1 is the current state set by updateFlag, and bit 2 records that it changed since clearDirty.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class VideoRenderer extends RenderTarget {
    public Rect dirtyRect;
    public int flags;

    public VideoRenderer(Graphics graphics) {
        this.dirtyRect = new Rect();
        CertHeader.check();
        this.graphics = graphics;
    }

    public final void setDirtyRect(int x, int y, int u, int v) {
        this.dirtyRect.setBounds(x, y, u, v);
    }

    public final void clearDirty() {
        this.flags &= -3;
    }

    public final boolean updateFlag(boolean set) {
        // With flags 0 and set true, bit 1 was clear, so flags become 3 and true is returned;
        // repeating the call returns false.
        boolean previous = (this.flags & 1) != 0;
        boolean changed = previous != set;
        if (changed) {
            this.flags |= 2;
        }
        this.flags = BitUtil.setFlag(this.flags, 1, set);
        return changed;
    }

    public final boolean isDirty() {
        return (this.flags & 1) != 0;
    }
}
