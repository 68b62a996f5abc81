/*
 * Holds one stage layout, which StageHost copies whole with copyFrom. Each setter stores the new
 * value and reports whether it differed from the old one, so a caller can skip work when nothing
 * changed.
 */
package unnamed;

/**
 * Stage layout: scale mode (0 showAll, 1 exactFit, 2 noScale, 3 noBorder), alignment (0 top or
 * left, 1 bottom or right, 2 centre), the movie and screen sizes in twips and the background. Each
 * setter answers whether the value changed.
 */
public final class StageSettings {
    public int scaleMode;
    public int verticalAlign = 2;
    public int horizontalAlign = 2;
    public int movieWidth;
    public int movieHeight;
    public int screenWidth;
    public int screenHeight;
    public boolean showBackground = true;
    public int backgroundColor = 0xffffffff;

    public StageSettings() {
    }

    public StageSettings(int movieWidth, int movieHeight) {
        // Chained assignment: the screen starts equal to the movie, e.g. 11000 x 8000 twips for
        // both, until StageHost.setScreenSize replaces the screen pair.
        this.movieWidth = screenWidth = movieWidth;
        this.movieHeight = screenHeight = movieHeight;
    }

    /**
     * Copies every field one by one; any new field must be added here too, or copies silently keep
     * its default.
     */
    public void copyFrom(StageSettings s) {
        scaleMode = s.scaleMode;
        verticalAlign = s.verticalAlign;
        horizontalAlign = s.horizontalAlign;
        movieWidth = s.movieWidth;
        movieHeight = s.movieHeight;
        screenWidth = s.screenWidth;
        screenHeight = s.screenHeight;
        showBackground = s.showBackground;
        backgroundColor = s.backgroundColor;
    }

    public boolean setAlign(int vertical, int horizontal) {
        // Compared before storing, so the result reflects the old pair; a change on only one axis
        // still returns true.
        boolean changed = vertical != verticalAlign || horizontal != horizontalAlign;
        verticalAlign = vertical;
        horizontalAlign = horizontal;
        return changed;
    }

    public boolean setScaleMode(int mode) {
        boolean changed = mode != scaleMode;
        scaleMode = mode;
        return changed;
    }

    public boolean setShowBackground(boolean show) {
        boolean changed = show != showBackground;
        showBackground = show;
        return changed;
    }

    public boolean setBackgroundColor(int color) {
        boolean changed = color != backgroundColor;
        backgroundColor = color;
        return changed;
    }
}
