package unnamed;

public final class ButtonInstance extends FocusableWidget
{
    private ButtonHandler buttonHandler;
    private int state;

    public ButtonInstance(ScriptObject2 owner, ButtonHandler handler, int actionId)
    {
        super(owner, handler, actionId);
        buttonHandler = handler;
        state = 1;
    }

    public final void fireSetFocus(FocusableWidget previous)
    {
        applyState(1, "onRollOver", 2);
        super.fireSetFocus(previous);
    }

    public final void fireKillFocus(FocusableWidget next)
    {
        applyState(2, "onRollOut", 1);
        super.fireKillFocus(next);
    }

    public final void triggerRollOver(Interaction interaction)
    {
        if(checkState(false))
        {
            Bounds widgetBounds = this.widgetBounds;
            widgetBounds = interaction.transform.transformBounds(widgetBounds);
            if(!widgetBounds.isEmpty())
            {
                Interaction event = GraphicsFactory.createWith(interaction);
                event.setOwner(owner);
                event.setBounds(widgetBounds);
                event.target = action;
                buttonHandler.dispatch(event, state);
                markTriggered(true);
                event.fire();
            }
        }
    }

    public final boolean handleKeyEvent(int keyCode, int modifiers, boolean pressed, FocusTarget target)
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
            callHandler(handlerName, ScriptValue.EMPTY);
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

    private void applyState(int phase, Object handler, int newState)
    {
        state = newState;
        refresh();

        buttonHandler.setPhase(phase);
        buttonHandler.setTarget(widgetOwner, phase);

        callHandler(handler, ScriptValue.EMPTY);
    }
}
