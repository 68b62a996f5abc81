package unnamed;

import javax.microedition.lcdui.Display;

/**
 * The player canvas for JADs that ask for "orientation: landscape": the movie lies turned a
 * quarter on the portrait screen (movie x runs down the screen, movie y from right to left), so
 * pointer positions are turned back into movie coordinates. AppConfig turns the direction keys.
 */
public class LandscapeCanvas extends VideoCanvas {
    public LandscapeCanvas(Display display, PlayerCallbacks callbacks) {
        super(display, callbacks);
    }

    /**
     * Screen x turns into movie y counted from the right edge: with canvasWidth 240, screen (0,
     * 10) becomes movie (10, 239).
     */
    public void pointerDragged(int x, int y) {
        super.pointerDragged(y, canvasWidth - 1 - x);
    }

    /**
     * Same turn as for drags, so press, drag and release share coordinates.
     */
    public void pointerPressed(int x, int y) {
        super.pointerPressed(y, canvasWidth - 1 - x);
    }

    public void pointerReleased(int x, int y) {
        super.pointerReleased(y, canvasWidth - 1 - x);
    }
}
