package unnamed;

/**
 * A point packed in a long: x in the high 32 bits, y in the low 32 bits.
 */
public final class LongPacker {
    private LongPacker() {
    }

    public static int unpackX(long packed) {
        // The arithmetic shift keeps the sign of x.
        return (int) (packed >> 32);
    }

    public static int unpackY(long packed) {
        // The cast keeps the low 32 bits with their sign: 0x00000003FFFFFFFF gives x 3 and y -1.
        return (int) packed;
    }
}
