package unnamed;

final public class Crc64
{
  private boolean initialized;
  private long table[];

  public Crc64()
  {
    table = new long[256];
  }

  /**
   * Reflected 64-bit CRC over the low byte of each character, starting from all ones with no final
   * inversion; an empty string returns -1.
   */
  public final long checksum(String s)
  {
    long l = -1L;
    long l1 = 0x95ac9329ac4bc9b5L;

    // The table is filled on the first call only.
    if(!initialized)
    {
      initialized = true;

      for(int i = 0; i < 256; i++)
      {
        long l2 = i;

        for(int k1 = 0; k1 < 8; k1++)
        {
          if((l2 & 1L) >= 1L)
          {
            l2 = l2 >>> 1 ^ l1;
          } else
          {
            l2 >>>= 1;
          }
        }

        table[i] = l2;
      }
    }

    int j = 0;

    for(int k = 0; k < s.length(); k++)
    {
      int index = (int)((l ^ s.charAt(k)) & 255L);
      l = table[index] ^ l >>> 8;
    }

    return l;
  }
}
