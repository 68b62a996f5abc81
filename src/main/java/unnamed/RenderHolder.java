package unnamed;

public final class RenderHolder {
  public SceneRenderer renderer = new SceneRenderer();

  public RenderHolder() {
  }

  /**
   * Replaces the default renderer made by the field initializer.
   */
  public RenderHolder(CharacterDictionary configuration, BitReader context, boolean enableAntialiasing) {
    this.renderer = new SceneRenderer(configuration, context, enableAntialiasing);
  }

  public final void render(RenderContext source, RecordTable transform, ColorTransform options) {
    this.renderer.render(source, transform, options);
  }
}
