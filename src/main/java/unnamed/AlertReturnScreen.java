package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Shown when an alert of the ScreenStack is dismissed: it at once switches to the stack's screen
 * chosen when the alert was opened.
 */
public final class AlertReturnScreen extends Canvas {
    private final ScreenStack stack;
    private final int screenId;

    public AlertReturnScreen(ScreenStack stack, int screenId) {
        this.stack = stack;
        this.screenId = screenId;
    }

    /**
     * showNotify runs when the display makes this canvas current after the alert closes, so it
     * hands over at once.
     */
    protected void showNotify() {
        ScreenStack.showScreenOf(stack, screenId);
    }

    protected void paint(Graphics g) {
        // Fills the screen black for any frame painted before the switch.
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
    }
}
