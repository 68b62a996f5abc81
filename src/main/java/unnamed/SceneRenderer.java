package unnamed;

/**
 * STAND-IN for the shape renderer of the renderer core (not rebuilt here). It does not read or
 * rasterise the shape records that follow the style tables: a shape is handed to the context's
 * renderer as the polygon of the context's bounds in its first fill style and first line style,
 * a bitmap fill as its image at the bounds' top left corner.
 */
public class SceneRenderer {
    public SceneRenderer() {
    }

    /** The shape records would be read from reader here; the stand-in leaves them unread. */
    public SceneRenderer(CharacterDictionary dictionary, BitReader reader, boolean extended) {
    }

    public void render(RenderContext context, RecordTable lineStyles, ColorTransform fillStyles) {
        Renderer renderer = context.renderer;
        Rect b = context.bounds;
        // Entries count from 1.
        RecordState fill = fillStyles.count > 0 ? fillStyles.getEntry(1) : null;
        Record line = lineStyles.count > 0 ? lineStyles.getEntry(1) : null;
        // A bitmap fill is drawn as its image at unit scale from the device top-left of the
        // bounds, clipped to the bounds' device size, with no outline.
        if (fill != null && fill.isTargetType()) {
            // Skipped when the image is not visible under the renderer's transform.
            if (fill.targetRef != null && fill.targetRef.isVisible(renderer.transform)) {
                Rect d = renderer.toDevice(b);
                renderer.add(RenderJob.obtain(fill.targetRef, new Transform(d.x, d.y, Constants.UNIT, Constants.UNIT),
                    new Rect(0, 0, d.getWidth(), d.getHeight()), null, 0, true));
            }
            return;
        }
        // each job gets colour table entries of its own: the jobs draw together later
        int index = 2 * renderer.jobs.size();
        // With 2 jobs queued, this job uses entries 4 and 5. A missing style gives colour 0.
        ColorTable.setColor(index, fill == null ? 0 : fill.numericValue);
        ColorTable.setColor(index + 1, line == null ? 0 : line.color);
        // Corners go clockwise from the top left.
        long[] corners = {point(b.x, b.y), point(b.right, b.y), point(b.right, b.bottom), point(b.x, b.bottom)};
        // the outline is centred on the edges: the clip leaves room for it
        int w = line == null ? 0 : line.size;
        // The outline is drawn only when a line style exists. A width of 20 grows the clip by 20
        // on every side.
        renderer.add(RenderJob.obtain(new PolygonShape(corners, index, index + 1, line != null), renderer.transform,
            new Rect(b.x - w, b.y - w, b.right + w, b.bottom + w), null, 0, true));
    }

    private static long point(int x, int y) {
        // x goes in the high 32 bits and y in the low 32; the mask stops a negative y from filling
        // x's bits.
        return (long) x << 32 | y & 0xffffffffL;
    }
}
