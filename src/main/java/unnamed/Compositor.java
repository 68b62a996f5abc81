package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * STAND-IN for the renderer core's compositor (not rebuilt here): layers are not composited
 * off screen; masks only clip, and token groups are drawn as device-font text straight onto
 * graphics (nothing is drawn while graphics is null).
 */
public final class Compositor {
    public static final Compositor INSTANCE = new Compositor();

    /** Target of the drawing; set by whoever owns the screen. */
    public Graphics graphics;
    private Rect bounds;
    private Rect mask;
    private int maskDepth;

    public void beginMask() {
        // Masks can nest. mask is reset so the first layer drawn inside this mask sets its area.
        maskDepth++;
        mask = null;
    }

    /**
     * Inside a mask the layer's bounds become the mask area; other layers draw nothing here.
     */
    public void drawLayer(RenderContext context, LayerRecord layer) {
        // Only the first layer after beginMask becomes the mask. Later layers are ignored.
        if (maskDepth > 0 && mask == null) {
            mask = layer.bounds;
        }
    }

    public void applyMask() {
        if (mask != null) {
            // With no mask layer, bounds keep their earlier value.
            bounds = mask;
        }
    }

    public void setBounds(Rect area) {
        bounds = area;
    }

    /**
     * Draws each token's text at its rect in the group's colour, a highlighted token white on
     * black, clipped to the group's clip and the current bounds.
     */
    public void drawGroup(RenderContext context, TokenGroup group) {
        Graphics g = graphics;
        if (g == null || group.style == null) {
            return;
        }
        FontSet fonts = group.style;
        Font font = fonts.getFace(fonts.spec.getFaceId(), fonts.spec.fontId).getFont(fonts.getSize(fonts.spec.fontId));
        // Without bounds, drawing is clipped only to the group's own clip.
        Rect clip = bounds == null ? group.clip : group.clip.intersect(bounds);
        g.setClip(clip.x, clip.y, clip.getWidth(), clip.getHeight());
        g.setFont(font);
        // Tokens of a group are chained through nextFree.
        for (Token t = group.first; t != null; t = t.nextFree) {
            Rect r = t.bounds;
            boolean highlighted = (t.flags & 2) != 0;
            if (highlighted) {
                // The black box is drawn first so the white text lands on top of it.
                g.setColor(0);
                g.fillRect(r.x, r.y, r.getWidth(), r.getHeight());
            }
            // Alpha is dropped, since Graphics.setColor takes RGB.
            g.setColor(highlighted ? 0xFFFFFF : fonts.color & 0xFFFFFF);
            g.drawSubstring(t.text, t.offset, t.length, r.x, r.y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void endMask() {
        // An extra endMask leaves the depth at 0 instead of going negative.
        if (maskDepth > 0) {
            maskDepth--;
        }
        mask = null;
        // endMask clears bounds as well, so setBounds must be called again for later drawing.
        bounds = null;
    }
}
