package unnamed;

/**
 * Settings of the drawing code.
 */
public final class RenderConfig {
    /** Most RenderJobs kept for reuse. */
    public static int jobPoolSize = 32;

    /**
     * Holds static settings only and is not instantiated.
     */
    private RenderConfig() {
    }
}
