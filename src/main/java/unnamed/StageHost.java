package unnamed;

/**
 * The player side of the script Stage: holds the stage settings scripts last applied (null until a
 * script changes one), which the engine paints the stage with, and tells the Stage the canvas size.
 */
public final class StageHost {
    private static StageHost instance = new StageHost();

    public StageSettings settings;
    /** What the movie is painted on; set when a movie starts. */
    public RenderTarget target;

    public static StageHost getInstance() {
        return instance;
    }

    public void applySettings(StageSettings s) {
        // Created on the first apply, so settings stays null until a script changes something.
        if (settings == null) {
            settings = new StageSettings();
        }
        // Copied, so later changes to s do not reach the stored settings.
        settings.copyFrom(s);
        // the stage is painted again with them, even when no frame changes
        if (target != null) {
            target.invalidate();
        }
    }

    /** The canvas the movie is shown on is width x height pixels: the Stage's screen size. */
    public void setScreenSize(int width, int height) {
        // Holds the engine lock because the script Stage is shared with the player and poller
        // threads.
        synchronized (EngineFacade.class) {
            StageObject stage = Player.instance().stage;
            // A fresh copy gets the new size while stage.stageSettings still holds the old one for
            // updateSettings.
            StageSettings s = new StageSettings();
            s.copyFrom(stage.stageSettings);
            // Stored in twips, like the movie size.
            s.screenWidth = Units.fromPixels(width);
            s.screenHeight = Units.fromPixels(height);
            stage.updateSettings(s);
        }
    }
}
