package unnamed;

public abstract class GraphicsFactory {
  public static GraphicsFactory instance;

  /**
   * Takes a pooled config from ImageConfig.obtain and resets it, so no state left from an earlier
   * use leaks into the result.
   */
  public static ImageConfig createDefault() {
    ImageConfig imageConfig = ImageConfig.obtain();
    imageConfig.reset();
    return imageConfig;
  }

  /**
   * Returns a pooled config holding a copy of source; later changes to it do not touch source.
   */
  public static ImageConfig createWith(ImageConfig source) {
    ImageConfig imageConfig = ImageConfig.obtain();
    imageConfig.copyFrom(source);
    return imageConfig;
  }

  public abstract GraphicsProvider getProvider();

  public abstract GraphicsSource createSource(SourceParams params);

  public abstract GraphicsSource createFromData(ImageData data);
}
