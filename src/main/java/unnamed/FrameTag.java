/*
 * A character definition whose subclasses create the tag; it always reports exactly one frame.
 */
package unnamed;

public abstract class FrameTag extends CharacterDefinition {

  public abstract Target createTag();

  public final int getFrameCount() {
    return 1;
  }
}
