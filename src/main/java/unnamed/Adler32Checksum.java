/*
 * Computes a running Adler-32 checksum over a slice of a byte array, continuing from an earlier
 * checksum value so that data can be fed in over several calls.
 */
package unnamed;

public final class Adler32Checksum {
  public static long updateAdler32(long initialValue, byte[] buffer, int offset, int length) {
    // A null buffer yields 1, whatever the starting value.
    if (buffer == null) {
      return 1L;
    } else {
      // The low 16 bits of the running value hold sum a and the next 16 bits hold sum b; any
      // higher bits are dropped.
      long a = initialValue & 0xFFFF;
      long b = initialValue >> 16 & 0xFFFF;
      while (length > 0) {
        // reduce the sums modulo 65521 after at most 5552 bytes
        int batch = length < 5552 ? length : 5552;
        length -= batch;

        // Takes sixteen bytes per pass; the zero to fifteen bytes left in the batch go through the
        // loop below.
        while (batch >= 16) {
          a += (buffer[offset++] & 0xFF);
          b += a;
          a += (buffer[offset++] & 0xFF);
          b += a;
          a += (buffer[offset++] & 0xFF);
          b += a;
          a += (buffer[offset++] & 0xFF);
          b += a;
          a += (buffer[offset++] & 0xFF);
          b += a;
          a += (buffer[offset++] & 0xFF);
          b += a;
          a += (buffer[offset++] & 0xFF);
          b += a;
          a += (buffer[offset++] & 0xFF);
          b += a;
          a += (buffer[offset++] & 0xFF);
          b += a;
          a += (buffer[offset++] & 0xFF);
          b += a;
          a += (buffer[offset++] & 0xFF);
          b += a;
          a += (buffer[offset++] & 0xFF);
          b += a;
          a += (buffer[offset++] & 0xFF);
          b += a;
          a += (buffer[offset++] & 0xFF);
          b += a;
          a += (buffer[offset++] & 0xFF);
          b += a;
          a += (buffer[offset++] & 0xFF);
          b += a;
          batch -= 16;
        }
        if (batch != 0) {
          do {
            a += (buffer[offset++] & 0xFF);
            b += a;
          } while (--batch != 0);
        }

        a %= 65521L;
        b %= 65521L;
      }

      // Example: starting value 1 and bytes {1, 2} give a = 4 and b = 6, so the result is 6 << 16
      // | 4 = 393220.
      return b << 16 | a;
    }
  }
}
