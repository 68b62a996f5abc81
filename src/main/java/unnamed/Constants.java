package unnamed;

/**
 * Numeric constants of the drawing code.
 */
public final class Constants {
    /** 1.0 in 16.16 fixed point: the scale of an identity transform. */
    public static final int UNIT = 1 << 16;

    /**
     * Holds constants only and is never instantiated.
     */
    private Constants() {
    }
}
