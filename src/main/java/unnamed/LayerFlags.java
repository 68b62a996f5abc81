package unnamed;

/**
 * Layer state of a display state: mask and pattern-fill bits, the depth and the blend mode.
 * Blend modes 0 and 1 are both "normal", so only a higher mode counts as a blend.
 */
public final class LayerFlags {
    /**
     * Bit values of flags; the two may be set together.
     */
    public static final int MASK = 1;
    public static final int PATTERN_FILL = 2;

    public int flags;
    public int depth;
    public int blendMode;

    public boolean isMask() {
        return (flags & MASK) != 0;
    }

    public boolean hasBlendMode() {
        // Modes 0 and 1 both draw normally, so neither needs blending.
        return blendMode > 1;
    }

    public boolean hasPatternFill() {
        return (flags & PATTERN_FILL) != 0;
    }
}
