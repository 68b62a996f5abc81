/*
 * Reads 16- and 32-bit values from byte arrays and writes 32-bit values into them, with the most
 * significant byte first. Each byte is indexed directly, so an offset too close to the end throws
 * ArrayIndexOutOfBoundsException.
 */
package unnamed;

public final class BigEndianBytes {

  public static short readShort(byte[] buf, int offset)
    throws ArrayIndexOutOfBoundsException {
    // The masks drop sign extension from the byte casts, so bytes 0x12 and 0xFF give 0x12FF rather
    // than a negative value.
    short value =
      (short) ((((short) buf[offset]) << 8 & 0xFF00) |
      (((short) buf[offset + 1]) & 0xFF));
    return value;
  }

  public static int readInt(byte[] buf, int offset)
    throws ArrayIndexOutOfBoundsException {
    int value =
      (((buf[offset] & 0xFF) << 24) |
      ((buf[offset + 1] & 0xFF) << 16) |
      ((buf[offset + 2] & 0xFF) << 8) |
      ((buf[offset + 3] & 0xFF)));
    return value;
  }

  public static void writeInt(int value, byte[] buffer, int offset)
    throws ArrayIndexOutOfBoundsException {
    buffer[offset] = (byte) ((value >>> 24) & 0xFF);
    buffer[offset + 1] = (byte) ((value >>> 16) & 0xFF);
    buffer[offset + 2] = (byte) ((value >>> 8) & 0xFF);
    buffer[offset + 3] = (byte) (value & 0xFF);
  }
}
