/*
 * Implements a button widget that keeps a state code. On focus, key and roll-over events it
 * updates that code, tells its ButtonHandler the phase and target, and fires a named script event.
 * applyState is the common step for all of these. Pressing the Enter key (code 13) moves to state
 * 4 with onPress, and releasing it moves to state 2 with onRelease. Every key press or release on
 * this widget also fires onKeyDown or onKeyUp.
 */
package unnamed;

public final class ButtonInstance extends FocusableWidget
{
    private ButtonHandler buttonHandler;
    private int state;

    public ButtonInstance(ScriptObject owner, ButtonHandler handler, int actionId)
    {
        super(owner, handler, actionId);
        buttonHandler = handler;
        state = 1;
    }

    /**
     * Gaining focus sets state 2 and fires onRollOver with phase 1, before the superclass handles
     * the focus change.
     */
    public final void fireSetFocus(FocusableWidget previous)
    {
        applyState(1, "onRollOver", 2);
        super.fireSetFocus(previous);
    }

    /**
     * Losing focus sets state 1 and fires onRollOut with phase 2, before the superclass runs.
     */
    public final void fireKillFocus(FocusableWidget next)
    {
        applyState(2, "onRollOut", 1);
        super.fireKillFocus(next);
    }

    /**
     * Runs only when checkState(false) allows it. The bounds are mapped through the interaction's
     * transform, and an empty result skips the dispatch entirely. The event carries the owner, the
     * mapped bounds, the boxed action id as its target and the current state. The widget is marked
     * as triggered before the event fires.
     */
    public final void triggerRollOver(RenderContext interaction)
    {
        if(checkState(false))
        {
            Rect widgetBounds = this.widgetBounds;
            widgetBounds = interaction.transform.map(widgetBounds);
            if(!widgetBounds.isEmpty())
            {
                RenderContext event = GraphicsFactory.createWith(interaction);
                event.setOwner(owner);
                event.setBounds(widgetBounds);
                event.target = new Integer(action);
                buttonHandler.dispatch(event, state);
                markTriggered(true);
                event.fire();
            }
        }
    }

    /**
     * Always returns false. Events aimed at another widget are ignored. The state checks stop
     * onPress from firing again while already in state 4, and onRelease from firing while in state
     * 2.
     */
    public final boolean handleKeyEvent(int keyCode, int modifiers, boolean pressed, FocusableWidget target)
    {
        if(this == target)
        {
            if(keyCode == 13)
            {
                if(pressed)
                {
                    if(state != 4)
                    {
                        applyState(4, "onPress", 4);
                    }
                }
                else
                if(state != 2)
                {
                    applyState(8, "onRelease", 2);
                }
            }
            String handlerName = pressed ? "onKeyDown" : "onKeyUp";
            fireEvent(handlerName, Arguments.EMPTY);
        }
        return false;
    }

    public final void resetState()
    {
        reset();
    }

    public final void deactivate()
    {
        release();
    }

    /**
     * The state is stored and refresh is called before the handler gets the phase and target and
     * before the script event fires.
     */
    private void applyState(int phase, String handler, int newState)
    {
        state = newState;
        refresh();

        buttonHandler.setPhase(phase);
        buttonHandler.setTarget(widgetOwner, phase);

        fireEvent(handler, Arguments.EMPTY);
    }
}
