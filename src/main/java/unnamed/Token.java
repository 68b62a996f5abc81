/*
 * Text run record with position, flags, colour key and bounds, handed out from a static pool of
 * recycled instances. obtain takes the head of the free list or makes a new token, then sets each
 * field from its arguments. recycle pushes a token back only while the pool holds fewer than
 * AppConfig.poolLimit entries.
 */
package unnamed;

public final class Token
{
    public int line;
    public int hash;
    public int flags;
    public String text;
    public int offset;
    public int length;
    public int colorKey;
    public Rect bounds;
    public Token nextFree;
    private static Token freeList = null;
    private static int freeCount = 0;

    public Token()
    {
        bounds = new Rect();
    }

    public final void recycle()
    {
        // A token beyond the limit is not pooled and is left to the garbage collector.
        if(freeCount < AppConfig.poolLimit)
        {
            nextFree = freeList;
            freeList = this;
            freeCount++;
        }
    }

    public static Token obtain(String text, int offset, int length, Rect bounds, int line, boolean highlighted, boolean whitespace, int colorKey, int hash)
    {
        Token tok;
        if((tok = freeList) == null)
        {
            tok = new Token();
        } else
        {
            freeCount--;
        }
        tok.line = line;
        // Flag values 2 and 4 record highlighted and whitespace through BitUtil.setFlag.
        tok.flags = BitUtil.setFlag(tok.flags, 2, highlighted);
        tok.flags = BitUtil.setFlag(tok.flags, 4, whitespace);
        tok.hash = hash;
        tok.text = text;
        // The caller's Rect is not stored; its values go into the token's own Rect.
        tok.bounds.set(bounds);
        tok.length = length;
        tok.offset = offset;
        tok.colorKey = colorKey;
        freeList = tok.nextFree;
        tok.nextFree = null;
        return tok;
    }
}
