/*
 * Draws a filled polygon, with an optional outline, through the direct-graphics polygon calls.
 * Points are stored packed, one long per point. Each draw unpacks them and maps them through the
 * transform into reusable screen arrays. It then fills the polygon with the fill colour and, if
 * outlined, draws its edge with the line colour.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public final class PolygonShape extends Drawable
{
    private long packedPoints[];
    private int screenX[];
    private int screenY[];
    private int fillColorIndex;
    private int lineColorIndex;
    private boolean outlined;

    public PolygonShape(long packedPoints[], int fillColorIndex, int lineColorIndex, boolean outlined)
    {
        this.packedPoints = packedPoints;
        this.fillColorIndex = fillColorIndex;
        this.lineColorIndex = lineColorIndex;
        this.outlined = outlined;
        // The screen arrays are allocated once, with one slot per point, and overwritten on every
        // draw.
        screenX = new int[this.packedPoints.length];
        screenY = new int[this.packedPoints.length];
    }

    public final void draw(Graphics graphics, Rect viewport, Transform transform, ColorTable colorTable)
    {
        // The viewport is clamped before it becomes the clip rectangle.
        viewport = MathUtil.clampBounds(viewport);
        graphics.setClip(viewport.x, viewport.y, viewport.getWidth(), viewport.getHeight());
        int pointCount = packedPoints.length;

        for(int i = 0; i < pointCount; ++i)
        {
            int rawX = LongPacker.unpackX(packedPoints[i]);
            int rawY = LongPacker.unpackY(packedPoints[i]);
            // Both transformX and transformY take the raw x and y; MathUtil.toFixed turns each
            // result into an int screen coordinate.
            screenX[i] = MathUtil.toFixed(transform.transformX(rawX, rawY));
            screenY[i] = MathUtil.toFixed(transform.transformY(rawX, rawY));
        }

        DirectGraphics directGfx = DirectUtils.getDirectGraphics(graphics);
        // Colours are looked up by index through the static ColorTable.getColor.
        directGfx.fillPolygon(screenX, 0, screenY, 0, pointCount, ColorTable.getColor(fillColorIndex));

        if(outlined)
        {
            directGfx.drawPolygon(screenX, 0, screenY, 0, pointCount, ColorTable.getColor(lineColorIndex));
        }
    }

    /**
     * Depends only on the transform: the shape is visible unless the transform is degenerate, and
     * the points are not checked.
     */
    public final boolean isVisible(Transform transform)
    {
        if(!transform.isDegenerate())
            return true;

        return false;
    }
}
