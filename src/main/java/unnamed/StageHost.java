package unnamed;

/**
 * The player side of the script Stage: holds the stage settings scripts last applied, which the
 * engine reads when it lays out and paints the stage.
 */
public final class StageHost {
    private static StageHost instance = new StageHost();

    public final StageSettings settings = new StageSettings();

    public static StageHost getInstance() {
        return instance;
    }

    public void applySettings(StageSettings s) {
        settings.copyFrom(s);
    }
}
