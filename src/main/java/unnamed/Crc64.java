/*
 * Computes a reflected, table-driven 64-bit CRC of a string; the first checksum call fills the
 * 256-entry table and later calls reuse it. An empty string returns -1, the unchanged start value.
 */
package unnamed;

final public class Crc64
{
  private boolean initialized;
  private long table[];

  public Crc64()
  {
    table = new long[256];
  }

  public final long checksum(String s)
  {
    long crc = -1L;
    long poly = 0x95ac9329ac4bc9b5L;

    if(!initialized)
    {
      initialized = true;

      for(int i = 0; i < 256; i++)
      {
        long entry = i;

        for(int bit = 0; bit < 8; bit++)
        {
          if((entry & 1L) >= 1L)
          {
            entry = entry >>> 1 ^ poly;
          } else
          {
            entry >>>= 1;
          }
        }

        table[i] = entry;
      }
    }

    for(int k = 0; k < s.length(); k++)
    {
      // Only each char's low byte is used, so chars 0x41 and 0x141 pick the same entry.
      int index = (int)((crc ^ s.charAt(k)) & 255L);
      crc = table[index] ^ crc >>> 8;
    }

    return crc;
  }
}
