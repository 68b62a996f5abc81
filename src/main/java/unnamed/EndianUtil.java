/*
 * Reverses the byte order of primitive values by shifting and masking bytes; long swaps are built
 * from two int swaps, and float and double swaps go through their raw bit patterns.
 */
package unnamed;

/**
 * Byte order swaps, used to turn DataInputStream's big-endian values into little-endian ones.
 */
public final class EndianUtil {

    public static short swapShort(short v) {
        return (short) (((v & 0xFF) << 8) | ((v >> 8) & 0xFF));
    }

    public static char swapChar(char v) {
        return (char) (((v & 0xFF) << 8) | ((v >> 8) & 0xFF));
    }

    public static int swapInt(int v) {
        // Unsigned shifts keep sign bits out, so 0x11223344 becomes 0x44332211.
        return (v << 24) | ((v & 0xFF00) << 8) | ((v >>> 8) & 0xFF00) | (v >>> 24);
    }

    public static long swapLong(long v) {
        // Each half is swapped and the halves trade places; the mask stops the low word's sign
        // from spreading.
        return ((long) swapInt((int) v) << 32) | (swapInt((int) (v >>> 32)) & 0xFFFFFFFFL);
    }

    public static float swapFloat(float v) {
        return Float.intBitsToFloat(swapInt(Float.floatToIntBits(v)));
    }

    public static double swapDouble(double v) {
        return Double.longBitsToDouble(swapLong(Double.doubleToLongBits(v)));
    }
}
