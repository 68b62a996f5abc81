package unnamed;

import java.util.Vector;

/**
 * A button character. Its children carry the button states they show in (1 up, 2 over, 4 down,
 * 8 hit area) and its actions the state transitions they run on (1 idle to over, 2 over to idle,
 * 4 over to down, 8 down to over).
 */
public class ButtonHandler extends Timeline {
    /** The last state transition, set by setPhase. */
    public int phase;
    private Vector actions = new Vector();
    private Vector conditions = new Vector();

    public ButtonHandler() {}

    /** Adds an action function run on the transitions whose bits are set in condition. */
    public void addAction(int condition, ScriptObject action) {
        conditions.addElement(new Integer(condition));
        actions.addElement(action);
    }

    /** Draws the children shown in the given button state. */
    public void dispatch(RenderContext out, int state) { draw(out, state); }

    public void setPhase(int transition) { phase = transition; }

    /** Runs the actions for transition with target as their this object. */
    public void setTarget(ScriptObject target, int transition) {
        for (int i = 0; i < actions.size(); i++) {
            if ((((Integer) conditions.elementAt(i)).intValue() & transition) != 0) {
                ((ScriptObject) actions.elementAt(i)).invoke(target, Arguments.EMPTY);
            }
        }
    }

    public DisplayObject createInstance(int depth) { return new ButtonInstance(getOwner(), this, depth); }
}
