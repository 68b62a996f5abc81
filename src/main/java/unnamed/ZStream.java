/*
 * Holds the input and output buffers, positions, counters and checksum for zlib-style compression
 * and decompression, and owns one InflateState and one DeflateState. Each public init call creates
 * a fresh state with a 15-bit window and a header. The matching inflate or deflate calls then work
 * through that state, and the end call finishes it and drops it. A call made with no state, before
 * init or after end, returns -2.
 */
package unnamed;

public final class ZStream
{
    public byte nextIn[];
    public int nextInIndex;
    public int availIn;
    public long totalIn;
    public byte nextOut[];
    public int nextOutIndex;
    public int availOut;
    public long totalOut;
    public String msg;
    public DeflateState deflateState;
    public InflateState inflateState;
    public Adler32Checksum adler = new Adler32Checksum();

    public ZStream()
    {
    }

    public final int inflateInit()
    {
        return inflateInitBits(15);
    }

    private int inflateInitBits(int windowBits)
    {
        return initInflate(windowBits, false);
    }

    private int initInflate(int windowBits, boolean noHeader)
    {
        inflateState = new InflateState();
        // A header-less stream would be signalled by negating the window bits; the public init
        // path always passes false.
        return inflateState.init(this, noHeader ? -windowBits : windowBits);
    }

    public final int inflate(int flush)
    {
        if(inflateState == null)
            return -2;
        else
            return InflateState.inflate(this, flush);
    }

    public final int inflateEnd()
    {
        if(inflateState == null)
        {
            return -2;
        } else
        {
            int ret = inflateState.end(this);
            // Dropping the state makes a later inflate return -2 until inflateInit is called
            // again.
            inflateState = null;
            return ret;
        }
    }

    public final int deflateInit(int level)
    {
        return deflateInitLevel(level, 15);
    }

    private int deflateInitLevel(int level, int windowBits)
    {
        return initDeflate(level, windowBits, false);
    }

    private int initDeflate(int level, int bits, boolean noHeader)
    {
        deflateState = new DeflateState();
        return deflateState.init(this, level, noHeader ? -bits : bits);
    }

    public final int deflate(int flush)
    {
        if(deflateState == null)
            return -2;
        else
            return deflateState.deflate(this, flush);
    }

    public final int deflateEnd()
    {
        if(deflateState == null)
        {
            return -2;
        } else
        {
            int ret = deflateState.end();
            // Dropping the state makes a later deflate return -2 until deflateInit is called
            // again.
            deflateState = null;
            return ret;
        }
    }
}
