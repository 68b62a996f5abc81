/*
 * Drives the player's focus manager with key events and checks the script callbacks that buttons
 * receive. Each test resets the Player singleton and builds buttons from one ButtonHandler,
 * attaching Recorder functions for the focus, press, release and enable events. It then inspects
 * the shared calls log, where Tab (key 9) moves focus and key 13 presses the focused button.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** Key focus among buttons on stage, and the _quality property. */
public class FocusTest {
    /** Script function that notes "name:this:firstArg" for each call. */
    static class Recorder extends FunctionObject {
        final Vector calls;
        final String name;
        Recorder(Vector calls, String name) {
            super(null);
            this.calls = calls;
            this.name = name;
        }
        /**
         * Logs the callee's name, its this object and only the first argument, then returns
         * UNDEFINED.
         */
        public Object invoke(ScriptObject thisObj, Arguments args) {
            calls.addElement(new Object[] {name, thisObj, args.get(0)});
            return Values.UNDEFINED;
        }
    }

    private FocusManager fm;
    private ParentNode stage;
    private ButtonHandler handler;
    private Vector calls;

    @Before
    public void setUp() {
        // Player.reset gives each test a fresh focus manager, so focus left over from an earlier
        // test cannot carry into the next one.
        Player.reset();
        fm = Player.instance().focusManager;
        stage = new ParentNode(true);
        handler = new ButtonHandler();
        calls = new Vector();
    }

    private ButtonInstance button(ParentNode parent, String name) {
        // All buttons come from the same handler, so actions added to it run for every instance.
        ButtonInstance b = (ButtonInstance) handler.createInstance(1);
        b.setName(name);
        String[] events = {"onSetFocus", "onKillFocus", "onPress", "onRelease", "onEnabled"};
        for (int i = 0; i < events.length; i++) b.setMember(events[i], new Recorder(calls, events[i]), 0);
        parent.addChild(b);
        return b;
    }

    private Object[] call(String name) {
        for (int i = 0; i < calls.size(); i++) {
            Object[] c = (Object[]) calls.elementAt(i);
            if (c[0].equals(name)) return c;
        }
        return null;
    }

    private void tab() {
        // A Tab press must be reported as handled, and each press is paired with its release.
        assertTrue(fm.handleKey(9, 9, true));
        fm.handleKey(9, 9, false);
    }

    @Test
    public void buttonOnStageGetsFocusByKeyWithPreviousWidget() {
        ButtonInstance a = button(stage, "a");
        ButtonInstance b = button(stage, "b");
        tab();
        Object[] set = call("onSetFocus");
        assertSame(a, set[1]);
        // With nothing focused beforehand, onSetFocus receives Values.NULL as the previous widget.
        assertSame(Values.NULL, set[2]);
        calls.removeAllElements();
        tab();
        Object[] kill = call("onKillFocus");
        assertSame(a, kill[1]);
        // onKillFocus receives the widget taking focus, and onSetFocus receives the one losing it.
        assertSame(b, kill[2]);
        set = call("onSetFocus");
        assertSame(b, set[1]);
        assertSame(a, set[2]);
    }

    @Test
    public void selectKeyPressesAndReleasesFocusedButton() {
        Vector actions = new Vector();
        // Actions with flags 4 and 8 fire on the button's press and release; the recorder sees the
        // parent, stage, as this.
        handler.addAction(4, new Recorder(actions, "pressAction"));
        handler.addAction(8, new Recorder(actions, "releaseAction"));
        ButtonInstance a = button(stage, "a");
        tab();
        calls.removeAllElements();
        assertTrue(fm.handleKey(13, 13, true));
        assertSame(a, call("onPress")[1]);
        assertNull(call("onRelease"));
        // A held key repeating does not press again.
        fm.handleKey(13, 13, true);
        assertEquals(1, count("onPress"));
        fm.handleKey(13, 13, false);
        assertSame(a, call("onRelease")[1]);
        // The button's own actions ran on its parent, once per transition.
        assertEquals(2, actions.size());
        assertEquals("pressAction", ((Object[]) actions.elementAt(0))[0]);
        assertSame(stage, ((Object[]) actions.elementAt(0))[1]);
        assertEquals("releaseAction", ((Object[]) actions.elementAt(1))[0]);
    }

    private int count(String name) {
        int n = 0;
        for (int i = 0; i < calls.size(); i++) if (((Object[]) calls.elementAt(i))[0].equals(name)) n++;
        return n;
    }

    @Test
    public void disabledTabDisabledAndOffStageWidgetsAreSkipped() {
        button(stage, "a");
        ButtonInstance disabled = button(stage, "disabled");
        ButtonInstance noTab = button(stage, "noTab");
        ParentNode clip = new ParentNode(false);
        button(clip, "later");
        button(stage, "d");
        disabled.setMember("enabled", Boolean.FALSE, 0);
        // Setting enabled to false fires onEnabled with false as its argument.
        assertEquals(Boolean.FALSE, call("onEnabled")[2]);
        noTab.setMember("tabEnabled", Boolean.FALSE, 0);
        // With a and d as the only candidates, three Tabs wrap round as a, d, a; the clip's button
        // is skipped because the clip is not yet on stage.
        assertEquals("a d a", focusOrder(3));
        // The clip comes on stage: its button now takes part; with tabChildren off it does not.
        stage.addChild(clip);
        // Focus was on a; the clip was added after d, so its button comes after d in the order.
        assertEquals("d later a", focusOrder(3));
        clip.setTabChildren(false);
        // Setting tabChildren to false on the clip removes its button from the cycle.
        assertEquals("d a", focusOrder(2));
    }

    /** Names of the widgets that got onSetFocus during n presses of Tab. */
    private String focusOrder(int n) {
        // Clearing the log first keeps only the events from this run.
        calls.removeAllElements();
        for (int i = 0; i < n; i++) tab();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < calls.size(); i++) {
            Object[] c = (Object[]) calls.elementAt(i);
            if (c[0].equals("onSetFocus")) sb.append(sb.length() > 0 ? " " : "").append(((FocusableWidget) c[1]).name);
        }
        return sb.toString();
    }

    @Test
    public void tabIndexComesFirst() {
        button(stage, "a");
        ButtonInstance b = button(stage, "b");
        b.setMember("tabIndex", new Integer(1), 0);
        tab();
        // b, with tabIndex 1, is focused before a, which has no index, even though a was added
        // first.
        assertSame(b, call("onSetFocus")[1]);
        // A key with no focus role, such as 65, is reported as not consumed.
        assertFalse(fm.handleKey(65, 65, true));
    }

    @Test
    public void qualitySwitchesDisplayQuality() {
        ButtonInstance a = button(stage, "a");
        a.setMember("_quality", "LOW", 0);
        assertFalse(Player.instance().isHighQuality());
        assertEquals("LOW", a.getMember("_quality"));
        a.setMember("_quality", "HIGH", 0);
        assertTrue(Player.instance().isHighQuality());
        // After "HIGH", isHighQuality is true and the property reads back as "MEDIUM".
        assertEquals("MEDIUM", a.getMember("_quality"));
    }
}
