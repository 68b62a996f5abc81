/*
 * Reads multibyte primitives in little-endian order by reading them big-endian through a wrapped
 * DataInputStream and byte-swapping the result with EndianUtil. Single bytes, booleans, UTF
 * strings, skips, mark and reset pass straight through unchanged, so readUTF still expects
 * DataInputStream's big-endian length prefix. Implementing DataInput lets it be passed wherever
 * that interface is expected.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LittleEndianInputStream extends InputStream
    implements DataInput
{
    /**
     * Every read goes through this one stream, so all methods share and advance the same position.
     */
    private DataInputStream in;

    public LittleEndianInputStream(InputStream rawin)
    {
        in = new DataInputStream(rawin);
    }

    public final int read()
        throws IOException
    {
        return in.read();
    }

    public final short readShort()
        throws IOException
    {
        return EndianUtil.swapShort(in.readShort());
    }

    public final int readInt()
        throws IOException
    {
        return EndianUtil.swapInt(in.readInt());
    }

    public final long readLong()
        throws IOException
    {
        return EndianUtil.swapLong(in.readLong());
    }

    public final boolean readBoolean()
        throws IOException
    {
        return in.readBoolean();
    }

    public final byte readByte()
        throws IOException
    {
        return in.readByte();
    }

    public final char readChar()
        throws IOException
    {
        return EndianUtil.swapChar(in.readChar());
    }

    public final double readDouble()
        throws IOException
    {
        return EndianUtil.swapDouble(in.readDouble());
    }

    public final float readFloat()
        throws IOException
    {
        return EndianUtil.swapFloat(in.readFloat());
    }

    public final void readFully(byte buf[], int offs, int len)
        throws IOException
    {
        in.readFully(buf, offs, len);
    }

    public final void readFully(byte buf[])
        throws IOException
    {
        in.read(buf);
    }

    public final int readUnsignedByte()
        throws IOException
    {
        return in.readUnsignedByte();
    }

    public final int readUnsignedShort()
        throws IOException
    {
        // Masking after the swap turns the signed short into 0 to 65535, e.g. bytes 0xFF 0xFF give
        // 65535 rather than -1.
        return 0xffff & EndianUtil.swapShort(in.readShort());
    }

    public final String readUTF()
        throws IOException
    {
        return in.readUTF();
    }

    public final int skipBytes(int count)
        throws IOException
    {
        return in.skipBytes(count);
    }

    public final int available()
        throws IOException
    {
        return in.available();
    }

    /**
     * Needed by the JDK's DataInput only; CLDC's has no readLine. Reads bytes as Latin-1 up to
     * a line end.
     */
    public final String readLine()
        throws IOException
    {
        StringBuffer line = new StringBuffer();
        int c = in.read();
        // Returns null only when the stream is already at its end; an empty line gives an empty
        // string.
        if(c < 0)
            return null;
        while(c >= 0 && c != '\n')
        {
            // Carriage returns are dropped anywhere in the line, so CRLF endings give the same
            // text as LF.
            if(c != '\r')
                line.append((char)c);
            c = in.read();
        }
        return line.toString();
    }

    public final void mark(int readlimit)
    {
        in.mark(readlimit);
    }

    public final void reset()
        throws IOException
    {
        in.reset();
    }
}
