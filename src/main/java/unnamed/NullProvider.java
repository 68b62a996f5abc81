/*
 * getEmpty always returns null, and isDisabled always returns false.
 */
package unnamed;

public final class NullProvider {
  public static RenderOutput getEmpty() {
    return null;
  }

  public static boolean isDisabled() {
    return false;
  }
}
