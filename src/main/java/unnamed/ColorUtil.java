package unnamed;

/**
 * Colour helpers.
 */
public final class ColorUtil {

    /**
     * The key two text colours are compared by: the RGB part, so it is never -1 (the key that
     * highlighted text uses).
     */
    public static int toKey(int color) {
        // 0xFF123456 gives 0x123456. Colours that differ only in alpha compare equal.
        return color & 0xFFFFFF;
    }
}
