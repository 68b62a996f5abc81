/*
 * Holds a SceneRenderer, built with defaults or from a dictionary, bit reader and flag, and
 * forwards render calls to it.
 */
package unnamed;

public final class RenderHolder {
  public SceneRenderer renderer = new SceneRenderer();

  public RenderHolder() {
  }

  public RenderHolder(CharacterDictionary dictionary, BitReader reader, boolean extended) {
    this.renderer = new SceneRenderer(dictionary, reader, extended);
  }

  public final void render(RenderContext context, RecordTable lineStyles, ColorTransform fillStyles) {
    this.renderer.render(context, lineStyles, fillStyles);
  }
}
