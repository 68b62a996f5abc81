package unnamed;

/**
 * One layer handed to the compositor: its bounds, depth, record value (0 for masks, 170 for
 * blended layers) and blend settings (may be null).
 */
public final class LayerRecord {
    public Rect bounds;
    public int depth;
    /**
     * 0 for a mask layer and 170 for a blended one.
     */
    public int value;
    /**
     * May be null, for example for a layer without blending.
     */
    public BlendParams blend;

    public LayerRecord(Rect bounds, int depth, int value, BlendParams blend) {
        this.bounds = bounds;
        this.depth = depth;
        this.value = value;
        this.blend = blend;
    }
}
