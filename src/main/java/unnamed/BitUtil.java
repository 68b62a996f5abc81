package unnamed;

/**
 * Bit flag helpers.
 */
public final class BitUtil {

    /**
     * Returns flags with the given mask bits set when on is true, cleared otherwise.
     */
    public static int setFlag(int flags, int mask, boolean on) {
        // setFlag(5, 2, true) gives 7, and setFlag(7, 2, false) gives 5.
        return on ? (flags | mask) : (flags & ~mask);
    }
}
