/*
 * Keeps screens in an array indexed by id, plus a three-entry history of shown ids, newest first,
 * with -1 for an empty entry. showScreen updates the history and displays screens[id]. showAlert
 * shows a modal alert and picks the screen to return to through resolveNextScreen. Ids 6, 8, 9 and
 * 10 are special: a screen shown on top of one replaces it instead of being pushed, and they are
 * skipped when choosing where to go back. Slot 10 holds the dialog passed to setScreen, and
 * showing id 11 ends the midlet.
 */
package unnamed;

import com.blstk.hosts.cldc.SwfMidlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class ScreenStack
{
    private SwfMidlet midlet;

    private int history[];
    private Displayable screens[];

    public ScreenStack(SwfMidlet midlet)
    {
        history = new int[3];
        history[0] = -1;
        history[1] = -1;
        history[2] = -1;

        // There are 13 slots, indexed directly by screen id.
        screens = new Displayable[13];
        this.midlet = midlet;
    }

    public final void showAlert(String title, String alertText, Image image, AlertType type)
    {
        // Chosen before the alert is built; for error alerts this call may also clear a screen
        // slot.
        final int prevScreen = resolveNextScreen(type);
        Alert alert = new Alert(title, alertText, image, type);
        // The alert stays up until dismissed, and the AlertReturnScreen receives this stack and
        // the chosen id.
        alert.setTimeout(Alert.FOREVER);

        Display.getDisplay(midlet).setCurrent(alert, new AlertReturnScreen(this, prevScreen));
    }

    public final synchronized void setScreen(DialogForm newScreen)
    {
        // The dialog always goes into slot 10, replacing any earlier one.
        screens[10] = newScreen;
        showScreen(10);
    }

    public final synchronized void dispose()
    {
        history = null;
        screens = null;
    }

    /**
     * Only id 11 does anything here, by calling notifyDestroyed; 10 and every other id fall
     * through.
     */
    private void handleEvent(int id)
    {
        switch(id)
        {
        default:
            break;

        case 11:
            midlet.notifyDestroyed();
            break;

        case 10:
            break;
        }
    }

    private int peekHistory()
    {
        return history[0];
    }

    /**
     * For error alerts, screens 0 to 4 and 6 return to the top non-special entry, and 5, 7, 8 and
     * 9 look further back through findFallbackScreen. Other ids give 0. After an error on 5, 6 or
     * 9, the cleanup screen's slot is cleared. Example: history [9,3,1] with an error gives
     * topEntry 9, fallback 1, and clears screens[3]. For other alerts the return goes to
     * cleanupScreen, unless that is 6 or an empty list in slot 7.
     */
    private synchronized int resolveNextScreen(AlertType alertType)
    {
        int nextScreen = 0;
        int topEntry = peekHistory();
        int cleanupScreen = topEntry;

        if(isSpecialScreen(topEntry))
        {
            cleanupScreen = history[1];
        }

        if(alertType == AlertType.ERROR)
        {
            switch(topEntry)
            {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
                nextScreen = cleanupScreen;
                break;

            case 5:
            case 7:
            case 8:
            case 9:
                nextScreen = findFallbackScreen();
                break;
            }

            if(topEntry == 9 || topEntry == 6 || topEntry == 5)
            {
                screens[cleanupScreen] = null;
            }
        }
        else
        {
            nextScreen = cleanupScreen;
            if(cleanupScreen == 6)
            {
                nextScreen = findFallbackScreen();
            }
            else if(cleanupScreen == 7 && ((List)screens[7]).size() == 0)
            {
                nextScreen = findFallbackScreen();
            }
        }

        return nextScreen;
    }

    /**
     * Skips the top entry, and also the second one if it is special or repeats the top. For
     * example, [3,3,1] gives index 2, so the result is 1.
     */
    private int findFallbackScreen()
    {
        int index;

        if(isSpecialScreen(history[0]))
        {
            index = 2;
        }
        else
        {
            index = 1;
            if(isSpecialScreen(history[1]) || history[1] == history[0])
            {
                index++;
            }
        }

        return history[index];
    }

    private static boolean isSpecialScreen(int id)
    {
        return id == 9 || id == 8 || id == 6 || id == 10;
    }

    private void showScreen(int id)
    {
        Displayable screen;

        // The history update and slot lookup happen under the lock, and setCurrent is called
        // outside it.
        synchronized(this)
        {
            handleEvent(id);
            updateHistory(id);
            screen = screens[id];
        }

        Display.getDisplay(midlet).setCurrent(screen);
    }

    /**
     * When the top entry is special and the new id equals the second entry, the special entry is
     * dropped by shifting left and padding with -1: [9,3,1] showing 3 becomes [3,1,-1]. Any other
     * new id overwrites the special entry. Otherwise a new id is pushed, so [2,1,-1] showing 4
     * becomes [4,2,1], and repeating the top entry changes nothing.
     */
    private void updateHistory(int id)
    {
        if(isSpecialScreen(history[0]))
        {
            if(history[1] == id)
            {
                int lastIndex = history.length - 1;

                for(int i = 0; i < lastIndex; ++i)
                {
                    history[i] = history[i + 1];
                }

                history[lastIndex] = -1;
            }
            else
            {
                history[0] = id;
            }
            return;
        }

        if(history[0] != id)
        {
            for(int i = history.length - 2; i >= 0; --i)
            {
                history[i + 1] = history[i];
            }

            history[0] = id;
        }
    }

    /**
     * Static entry point that lets callers reach the private showScreen.
     */
    public static void showScreenOf(ScreenStack stack, int id)
    {
        stack.showScreen(id);
    }
}
