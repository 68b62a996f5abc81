/*
 * Script-visible stage object that maps property ids to get and set handlers over a StageSettings
 * instance and keeps a list of listeners. Reads of align, scale mode, size, background and
 * background colour are computed from the settings. Writes update the settings and push them to
 * the StageHost singleton only when the setter reports a change. Listeners receive onResize when
 * the scale mode becomes noScale, or when new settings under noScale carry a different screen
 * size. setProperty has no case for width and height and passes them to the parent class.
 */
package unnamed;

public final class StageObject extends ScriptObject
{
    private static final PropertyDef constants[] = {
        new PropertyDef("addListener", 119, 32), 
        new PropertyDef("removeListener", 114, 32), 
        new PropertyDef("align", 299, 328), 
        new PropertyDef("height", 53, 266), 
        new PropertyDef("scaleMode", 334, 328), 
        new PropertyDef("width", 52, 266), 
        new PropertyDef("background", 167, 328), 
        new PropertyDef("backgroundColor", 169, 328)
        };
    
    public static PropertyTable descriptor;
    private ListenerList listeners;
    StageSettings stageSettings;

    public final int getClassId()
    {
        return 23;
    }

    public final PropertyTable getPropertyTable()
    {
        return descriptor;
    }

    /**
     * Only addListener and removeListener are handled here; other method ids go to ScriptObject.
     */
    public final Object invoke(int id, Arguments args)
    {
        switch(id)
        {
        case 114:
            return removeListener(args);

        case 119:
            return addListener(args);
        }
        return super.invoke(id, args);
    }

    public final Object getProperty(int id)
    {
        switch(id)
        {
        case 334:
            return getScaleMode();

        case 167:
            return getBackground();

        case 169:
            return getBackgroundColor();

        case 299:
            return getAlign();

        case 52:
            return getWidth();

        case 53:
            return getHeight();
        }
        return super.getProperty(id);
    }

    public final void setProperty(int id, Object val)
    {
        switch(id)
        {
        case 334:
            setScaleMode(val);
            break;

        case 167:
            setBackground(val);
            break;

        case 169:
            setBackgroundColor(val);
            break;

        case 299:
            setAlign(val);
            break;

        default:
            super.setProperty(id, val);
            break;
        }
    }

    public StageObject()
    {
        // This constructor passes no root scope and uses default StageSettings.
        listeners = new ListenerList();
        stageSettings = new StageSettings();
    }

    public StageObject(ScriptObject rootscope, int width, int height)
    {
        super(rootscope);
        listeners = new ListenerList();
        stageSettings = new StageSettings();
        stageSettings = new StageSettings(width, height);
    }

    public final void updateSettings(StageSettings newSettings)
    {
        // The change is measured against the old settings before copyFrom overwrites them, so this
        // must come first; e.g. under noScale a screen going from 240 to 320 wide triggers
        // onResize, while an update in any other mode never does.
        boolean maybeResize = newSettings.scaleMode == 2 && (newSettings.screenWidth != stageSettings.screenWidth || newSettings.screenHeight != stageSettings.screenHeight);
        stageSettings.copyFrom(newSettings);
        if(maybeResize)
            listeners.broadcast("onResize", Arguments.EMPTY);
    }

    public final void clearListeners()
    {
        listeners.clear();
    }

    private Object addListener(Arguments args)
    {
        // The first argument is converted to a script object; the call always returns undefined.
        ScriptObject listener = Values.toObject(args.get(0));
        listeners.add(listener);
        return Values.UNDEFINED;
    }

    private Object removeListener(Arguments args)
    {
        ScriptObject listener = Values.toObject(args.get(0));
        // Reports as a boolean whether ListenerList.remove found the listener.
        if(listeners.remove(listener))
            return Boolean.TRUE;
        else
            return Boolean.FALSE;
    }

    private Object getAlign()
    {
       // Builds up to two letters, vertical first: top with right gives TR, and a value other than
       // 0 or 1 adds no letter, so two such values give an empty string.
       String string = "";
       switch(stageSettings.verticalAlign)
       {
       case 0:
           string = (new StringBuffer()).append(string).append('T').toString();
           break;

       case 1:
           string = (new StringBuffer()).append(string).append('B').toString();
           break;
       }
       switch(stageSettings.horizontalAlign)
       {
       case 0:
           string = (new StringBuffer()).append(string).append('L').toString();
           break;

       case 1:
           string = (new StringBuffer()).append(string).append('R').toString();
           break;
       }
       return string;
    }

    /**
     * The letter T or B sets the vertical alignment and L or R the horizontal one, as the getter
     * reads them; T wins over B and L wins over R.
     */
    private void setAlign(Object alignStr)
    {
        // 2 is kept for an axis with neither of its letters present, and the getter writes no
        // letter for it; e.g. BR sets vertical 1 and horizontal 1.
        int vertical = 2;
        int horizontal = 2;
        String align;
        if((align = Values.toStringValue(alignStr)).indexOf('T') != -1)
            vertical = 0;
        else
        if(align.indexOf('B') != -1)
            vertical = 1;
        if(align.indexOf('L') != -1)
            horizontal = 0;
        else
        if(align.indexOf('R') != -1)
            horizontal = 1;
        // The host is told only when StageSettings reports a change.
        if(stageSettings.setAlign(vertical, horizontal))
            StageHost.getInstance().applySettings(stageSettings);
    }

    private Object getHeight()
    {
        // Under noScale the height is the screen's, otherwise the movie's, converted by
        // MathUtil.toPixels.
        int stageHeight = stageSettings.scaleMode == 2 ? stageSettings.screenHeight : stageSettings.movieHeight;
        return new Integer(MathUtil.toPixels(stageHeight));
    }

    private Object getScaleMode()
    {
        // A scale mode outside 0 to 3 reads back as undefined.
        Object obj = Values.UNDEFINED;
        switch(stageSettings.scaleMode)
        {
        case 0:
            obj = "showAll";
            break;

        case 1:
            obj = "exactFit";
            break;

        case 2:
            obj = "noScale";
            break;

        case 3:
            obj = "noBorder";
            break;
        }
        return obj;
    }

    private void setScaleMode(Object mode)
    {
        int smode = 0;
        String name;
        // Matching is by case-sensitive substring in this order, and anything unmatched, including
        // showAll, gives 0; e.g. noBorder gives 3.
        if((name = mode.toString()).indexOf("exactFit", 0) != -1)
            smode = 1;
        else
        if(name.indexOf("noScale", 0) != -1)
            smode = 2;
        else
        if(name.indexOf("noBorder", 0) != -1)
            smode = 3;
        if(stageSettings.setScaleMode(smode))
        {
            // Listeners hear onResize before the host applies the settings, and only when the new
            // mode is noScale.
            if(smode == 2)
                listeners.broadcast("onResize", Arguments.EMPTY);
            StageHost.getInstance().applySettings(stageSettings);
        }
    }

    private Object getWidth()
    {
        // Same rule as getHeight, on the horizontal axis.
        int stageWidth = stageSettings.scaleMode == 2 ? stageSettings.screenWidth : stageSettings.movieWidth;
        return new Integer(MathUtil.toPixels(stageWidth));
    }

    private Object getBackground()
    {
        if(stageSettings.showBackground)
            return Boolean.TRUE;
        else
            return Boolean.FALSE;
    }

    private void setBackground(Object bool)
    {
        // The value goes through Values.toBoolean and is applied to the host only on change.
        if(stageSettings.setShowBackground(Values.toBoolean(bool)))
            StageHost.getInstance().applySettings(stageSettings);
    }

    private Object getBackgroundColor()
    {
        // Only the low 24 bits are returned, dropping the top byte the setter forces on.
        return new Integer(stageSettings.backgroundColor & 0xffffff);
    }

    private void setBackgroundColor(Object color)
    {
        // The top byte is forced to 0xff, e.g. 0x336699 is stored as 0xff336699; the getter masks
        // it off again.
        int backgroundColor = Values.toInt(color) | 0xff000000;
        if(stageSettings.setBackgroundColor(backgroundColor))
            StageHost.getInstance().applySettings(stageSettings);
    }

    /**
     * The table lists the eight entries above with no parent table.
     */
    static 
    {
        descriptor = new PropertyTable(constants, null);
    }
}
