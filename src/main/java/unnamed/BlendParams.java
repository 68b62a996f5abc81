package unnamed;

/**
 * Blend settings of a layer record: kind 1 means mode holds a blend mode, 0 means none.
 */
public final class BlendParams {
    public int kind;
    public int mode;
}
