/*
 * Reads a JPEG image's width and height from a byte buffer, starting at a given offset, during
 * construction. The scan steps from marker to marker using each segment's big-endian length and
 * stops at the first start-of-frame marker; if none is found, width and height stay zero.
 */
package unnamed;

public final class JpegSize
{
    private byte data[];
    private int pos;
    public int width;
    public int height;

    public JpegSize(byte buf[], int start)
    {
        data = buf;
        pos = start;
        scan();
    }

    // Walks the JPEG markers until a start-of-frame marker gives the image size
    private void scan()
    {
        boolean done = false;
        while(!done && pos >= 0 && pos + 1 < data.length) 
        {
            byte marker;
            int length;
            // Skips the byte before the marker code; a zero code is passed over and the scan moves
            // on.
            pos++;
            if((marker = data[pos++]) == 0)
                continue;
            switch(marker & 0xff)
            {
            case 192:
            case 193:
            case 194:
            case 201:
            case 202:
                if(pos + 6 >= data.length)
                {
                    done = true;
                    continue;
                }
                // Steps over the two length bytes and the precision byte to the height; the width
                // follows two bytes later.
                pos += 3;
                height = readUint16();
                pos += 2;
                width = readUint16();
                done = true;
                continue;

            // The start and end-of-image markers carry no length field, so the loop moves straight
            // on.
            case 216:
            case 217:
                continue;
            }
            if(pos + 1 >= data.length)
                break;
            length = readUint16();
            // The length counts its own two bytes, so pos lands on the next marker's leading byte.
            pos += length;
        }
    }

    private int readUint16()
    {
        return 0xff & data[pos + 1] | (0xff & data[pos]) << 8;
    }
}
