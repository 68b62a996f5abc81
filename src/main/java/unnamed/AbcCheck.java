package unnamed;

/**
 * Checks the ActionScript byte code version that opens a symbol index tag.
 */
public final class AbcCheck {
    private static final int MINOR = 16;
    private static final int MAJOR = 46;

    /**
     * Reads the minor and major version words; true if they name ABC 46.16.
     */
    public static boolean accepts(SwfInput in) {
        // Both words take four bytes. A shorter input is refused and the position is left
        // unchanged.
        if (in.position + 4 > in.data.length) {
            return false;
        }
        int minor = in.readUnsignedShort();
        int major = in.readUnsignedShort();
        return minor == MINOR && major == MAJOR;
    }
}
