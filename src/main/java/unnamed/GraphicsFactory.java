package unnamed;

public abstract class GraphicsFactory {
  public static GraphicsFactory instance;

  /**
   * Takes a pooled config from RenderContext.obtain and resets it, so no state left from an earlier
   * use leaks into the result.
   */
  public static RenderContext createDefault() {
    RenderContext imageConfig = RenderContext.obtain();
    imageConfig.reset();
    return imageConfig;
  }

  /**
   * Returns a pooled config holding a copy of source; later changes to it do not touch source.
   */
  public static RenderContext createWith(RenderContext source) {
    RenderContext imageConfig = RenderContext.obtain();
    imageConfig.copyFrom(source);
    return imageConfig;
  }

  public abstract GraphicsProvider getProvider();

  public abstract GraphicsSource createSource(SourceParams params);

  public abstract GraphicsSource createFromData(ImageData data);
}
