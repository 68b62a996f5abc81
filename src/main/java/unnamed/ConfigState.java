package unnamed;

/**
 * The engine's display quality setting: a level from 0 (low) to maxLevel, starting at the given
 * default; reset() puts the default back into the script runtime.
 */
public final class ConfigState {
    private final int defaultLevel;
    public final int maxLevel;
    public int level;

    public ConfigState(int defaultLevel, int maxLevel) {
        this.defaultLevel = defaultLevel;
        this.maxLevel = maxLevel;
        // The starting level is not pushed to the runtime. Only reset does that.
        this.level = defaultLevel;
    }

    public void reset() {
        level = defaultLevel;
        // Any level above 0 counts as high quality, so levels 1 to maxLevel all turn it on.
        Player.instance().setHighQuality(level > 0);
    }
}
