package unnamed;

/**
 * Feature numbers (0..31) switched on by the .drm file.
 */
public final class FeatureSet {
    private int bits;

    public FeatureSet() {
    }

    public void add(int feature) {
        // Numbers outside 0..31 are ignored here and always report false in has.
        if (feature >= 0 && feature < 32) {
            bits |= 1 << feature;
        }
    }

    public boolean has(int feature) {
        return feature >= 0 && feature < 32 && (bits & (1 << feature)) != 0;
    }
}
