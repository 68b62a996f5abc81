/*
 * Mutable record whose reset clears every field back to zero or null so one instance can be
 * reused. The one-element params and args arrays are kept with only their slot emptied, and the
 * filter, mask and clip objects are reset in place rather than dropped.
 */
package unnamed;

public final class ResettableRecord
{
    public int frame;
    public int depth;
    public String label;
    public Resettable filter;
    public int blendMode;
    public String url;
    public String target;
    public String params[] = {
        null
    };
    public Resettable mask;
    public int index;
    public String args[] = {
        null
    };
    public Resettable clip;

    public ResettableRecord()
    {
    }

    public final void reset()
    {
        frame = 0;
        depth = 0;
        label = null;
        if(filter != null)
            filter.reset();
        blendMode = 0;
        url = null;
        target = null;
        params[0] = null;
        if(mask != null)
            mask.reset();
        index = 0;
        args[0] = null;
        if(clip != null)
            clip.reset();
    }
}
