package unnamed;

import java.util.Vector;

/**
 * A character made of other characters placed on it, each shown in the states (or frames) whose
 * bits are set in its mask.
 */
public class Timeline extends CharacterDefinition {
    private Vector children = new Vector();
    /**
     * Parallel to children: index i of masks belongs to index i of children.
     */
    private Vector masks = new Vector();

    public Timeline() {}

    /** Places character on this timeline, shown where mask has a bit in common with the state drawn. */
    public void addChild(CharacterDefinition character, int mask) {
        children.addElement(character);
        masks.addElement(new Integer(mask));
    }

    /** Draws, in placing order, the children shown in state. */
    public void draw(RenderContext out, int state) {
        for (int i = 0; i < children.size(); i++) {
            // A child shows when any of its mask bits is set in state; mask 0 hides it in every
            // state.
            if ((((Integer) masks.elementAt(i)).intValue() & state) != 0) {
                ((CharacterDefinition) children.elementAt(i)).writeTo(out);
            }
        }
    }

    /** Draws the first state. */
    public void writeTo(RenderContext out) { draw(out, 1); }
}
