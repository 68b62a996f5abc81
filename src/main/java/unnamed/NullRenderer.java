/*
 * A renderer whose render does nothing and whose output is always null.
 */
package unnamed;

public final class NullRenderer extends BaseRenderer {
  @Override
  public final void render(RenderContext context, RenderOutput provider) {
  }

  @Override
  public final RenderOutput getOutput() {
    return null;
  }
}
