package unnamed;

/**
 * STAND-IN for the shape renderer of the renderer core (not rebuilt here). It does not read or
 * rasterise the shape records that follow the style tables; rendering only reports the drawn area
 * to the context's renderer.
 */
public class SceneRenderer {
    public SceneRenderer() {
    }

    /** The shape records would be read from reader here; the stand-in leaves them unread. */
    public SceneRenderer(CharacterDictionary dictionary, BitReader reader, boolean extended) {
    }

    public void render(RenderContext context, RecordTable lineStyles, ColorTransform fillStyles) {
        context.renderer.draw(context);
    }
}
