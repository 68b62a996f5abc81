package unnamed;

/**
 * The player side of the script Stage: holds the stage settings scripts last applied (null until a
 * script changes one), which the engine paints the stage with.
 */
public final class StageHost {
    private static StageHost instance = new StageHost();

    public StageSettings settings;

    public static StageHost getInstance() {
        return instance;
    }

    public void applySettings(StageSettings s) {
        if (settings == null) {
            settings = new StageSettings();
        }
        settings.copyFrom(s);
    }
}
