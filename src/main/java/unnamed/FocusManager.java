package unnamed;

import java.util.Vector;

/**
 * Moves key focus among the registered widgets that are on stage, enabled and tab-enabled. Key
 * codes are ActionScript's: 9 (Tab), 39 (Right) and 40 (Down) go to the next widget, 37 (Left)
 * and 38 (Up) to the previous one, 13 (Enter) is the select key that presses the focused button.
 */
public class FocusManager {
    /**
     * Registering twice keeps one entry. Registration order is the tab order among widgets without
     * a tab index, and later entries count as topmost for the pointer.
     */
    private Vector widgets = new Vector();
    private FocusableWidget focus;
    private boolean pointerPressed;

    public FocusManager() {}

    public void register(FocusableWidget w) {
        if (!widgets.contains(w)) widgets.addElement(w);
    }

    public void unregister(FocusableWidget w) {
        widgets.removeElement(w);
        // Focus is dropped here without onKillFocus being fired.
        if (focus == w) focus = null;
    }

    /**
     * Handles one key going down or up. Navigation keys move the focus when down; every key also
     * reaches the focused button (Enter presses and releases it, the others fire onKeyDown and
     * onKeyUp). Returns true when the key was used for focus.
     */
    public boolean handleKey(int keyCode, int value, boolean down) {
        // A widget that left the stage or was disabled loses focus here, so it gets no key.
        if (focus != null && !isEligible(focus)) focus = null;
        // The focused button sees the key before focus moves, so a Tab down reaches the widget
        // being left.
        if (focus instanceof ButtonInstance) {
            ((ButtonInstance) focus).handleKeyEvent(keyCode, value, down, focus);
        }
        switch (keyCode) {
        case 9:
        case 39:
        case 40:
            // Navigation keys count as used on key up too, and even when no widget can take focus.
            if (down) move(1);
            return true;
        case 37:
        case 38:
            if (down) move(-1);
            return true;
        case 13:
            return focus != null;
        default:
            return false;
        }
    }

    /**
     * A pointer going down on a widget (topmost first; its bounds in stage twips) focuses it and
     * presses it like the select key; going up releases what it pressed. Returns true when a
     * widget took the pointer.
     */
    public boolean handlePointer(int x, int y, boolean down) {
        if (!down) {
            // Only a release whose press a widget took is passed on, as Enter up to whatever holds
            // focus now.
            if (!pointerPressed) return false;
            pointerPressed = false;
            return handleKey(13, 0, false);
        }
        // Pointer pixels to twips, 20 to a pixel.
        int tx = x * 20, ty = y * 20;
        // The last registered widget is tested first.
        for (int i = widgets.size() - 1; i >= 0; i--) {
            FocusableWidget w = (FocusableWidget) widgets.elementAt(i);
            Rect b = w.matrix.map(w.widgetBounds);
            if (isEligible(w) && tx >= b.x && tx < b.right && ty >= b.y && ty < b.bottom) {
                setFocus(w);
                w.onPointer(x, y);
                pointerPressed = true;
                return handleKey(13, 0, true);
            }
        }
        return false;
    }

    private boolean isEligible(FocusableWidget w) {
        return w.isOnStage() && w.isEffectivelyEnabled();
    }

    /**
     * Tab order: widgets with a tab index by that index, then the others in the order they
     * registered. Moving past either end wraps around.
     */
    private void move(int step) {
        Vector order = new Vector();
        for (int i = 0; i < widgets.size(); i++) {
            FocusableWidget w = (FocusableWidget) widgets.elementAt(i);
            if (!isEligible(w)) continue;
            int at = order.size();
            if (w.hasTabIndex()) {
                at = 0;
                // Stable insertion: equal tab indexes keep registration order, and indexed widgets
                // stay ahead of unindexed ones.
                while (at < order.size() && ((FocusableWidget) order.elementAt(at)).hasTabIndex()
                    && ((FocusableWidget) order.elementAt(at)).tabIndex <= w.tabIndex) at++;
            }
            order.insertElementAt(w, at);
        }
        int n = order.size();
        if (n == 0) return;
        int i = order.indexOf(focus);
        // With no eligible focus, forward starts at the first widget and backward at the last.
        // Otherwise it wraps: i 0, step -1, n 3 gives 2.
        if (i < 0) i = step > 0 ? 0 : n - 1;
        else i = (i + step + n) % n;
        setFocus((FocusableWidget) order.elementAt(i));
    }

    /** The old widget is told onKillFocus with the new one, the new one onSetFocus with the old. */
    private void setFocus(FocusableWidget w) {
        FocusableWidget old = focus;
        if (old == w) return;
        // Focus is set before the handlers run, so they see the new widget.
        focus = w;
        if (old != null) old.fireKillFocus(w);
        if (w != null) w.fireSetFocus(old);
    }
}
