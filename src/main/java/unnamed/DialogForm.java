package unnamed;

import javax.microedition.lcdui.Form;

/**
 * A dialog screen that ScreenStack.setScreen shows (slot 10): a form with a title, to which the
 * caller adds its items and commands.
 */
public class DialogForm extends Form {
    /**
     * Starts empty; the caller appends items and commands before showing it.
     */
    public DialogForm(String title) {
        super(title);
    }
}
