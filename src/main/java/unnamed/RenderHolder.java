package unnamed;

public final class RenderHolder {
  public SceneRenderer renderer = new SceneRenderer();

  public RenderHolder() {
  }

  /**
   * Replaces the default renderer made by the field initializer.
   */
  public RenderHolder(RenderConfig configuration, DisplayContext context, boolean enableAntialiasing) {
    this.renderer = new SceneRenderer(configuration, context, enableAntialiasing);
  }

  public final void render(RenderContext source, RenderTransform transform, RenderOptions options) {
    this.renderer.render(source, transform, options);
  }
}
