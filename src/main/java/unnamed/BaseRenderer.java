package unnamed;

/**
 * A renderer that draws a render context into an output.
 */
public abstract class BaseRenderer {
    /**
     * The output is passed in on each call. It is not taken from getOutput.
     */
    public abstract void render(RenderContext context, RenderOutput output);

    /** The output this renderer draws to, or null when it has none. */
    public abstract RenderOutput getOutput();
}
