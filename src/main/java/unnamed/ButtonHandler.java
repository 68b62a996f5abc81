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

    /**
     * Reads a DefineButton2 tag after the id: the menu flag, the action offset, then the button
     * records (state bits, character, depth, matrix, colour transform) up to a 0 byte. The
     * children draw where the button is placed (their matrices are not applied), and the actions,
     * bytecode, are not read. The button's bounds are those of its hit-area children.
     */
    public int parse(BitReader input, CharacterDictionary dictionary) {
        int id = super.parse(input, dictionary);
        // The menu flag is read and dropped.
        input.readUnsignedByte();
        // The action offset is not needed, since the button records follow directly and actions
        // are not read.
        input.readUnsignedShort();
        // A zero state byte ends the record list.
        for (int states = input.readUnsignedByte(); states != 0; states = input.readUnsignedByte()) {
            CharacterDefinition child = (CharacterDefinition) dictionary.lookup(input.readUnsignedShort(), true);
            // The child's depth is read and dropped.
            input.readUnsignedShort();
            // The matrix is read only to move past it. The result is discarded.
            new Transform().read(input);
            skipColorTransform(input);
            // Only the low four state bits are kept for the child.
            addChild(child, states & 15);
            // Only hit-area children extend the bounds. A child shown only in the up state adds
            // nothing.
            if ((states & 8) != 0) bounds.include(child.bounds);
        }
        return id;
    }

    /** Skips a colour transform record (CXFORMWITHALPHA). */
    public static void skipColorTransform(BitReader input) {
        // The record starts and ends on a byte boundary, hence the alignment before and after.
        input.alignByte();
        // Each of the two flags adds four terms. Both set with 5-bit fields skips 8 × 5 = 40 bits.
        int terms = (input.readBit() ? 4 : 0) + (input.readBit() ? 4 : 0);
        input.skipBits(terms * input.readUnsignedBits(4));
        input.alignByte();
    }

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
            // conditions and actions are parallel vectors. Every action whose bits overlap the
            // transition runs, in the order added.
            if ((((Integer) conditions.elementAt(i)).intValue() & transition) != 0) {
                ((ScriptObject) actions.elementAt(i)).invoke(target, Arguments.EMPTY);
            }
        }
    }

    public DisplayObject createInstance(int depth) { return new ButtonInstance(getOwner(), this, depth); }
}
