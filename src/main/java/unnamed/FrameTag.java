package unnamed;

public abstract class FrameTag extends Tag {

  /**
   * Each call returns the action this tag runs for its single frame.
   */
  public abstract FrameAction createTag();

  public final int getFrameCount() {
    return 1;
  }
}
