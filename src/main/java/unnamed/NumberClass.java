/*
 * Script Number constructor: calling it as a function converts the first argument to a number, or
 * gives zero when called with none. Its five constants are served by getProperty from
 * FloatConstants, and its property table chains to the constructor's table so the prototype
 * property still resolves. Instances are made from a NumberPrototype built over the object
 * prototype passed in.
 */
package unnamed;

public final class NumberClass extends ConstructorFunction
{
    private static final PropertyDef constants[] = {
        new PropertyDef("MAX_VALUE", 132, 284), 
        new PropertyDef("MIN_VALUE", 131, 284), 
        new PropertyDef("NaN", 130, 284), 
        new PropertyDef("NEGATIVE_INFINITY", 129, 284), 
        new PropertyDef("POSITIVE_INFINITY", 128, 284)
    };
    
    public static PropertyTable descriptor;

    public final PropertyTable getPropertyTable()
    {
        return descriptor;
    }

    public NumberClass(ScriptObject rootscope, ScriptObject objproto)
    {
        super(rootscope, new NumberPrototype(objproto));
    }

    public final Object invoke(ScriptObject rootscope, Arguments args)
    {
        if(args.count != 0)
        {
            // Only the first argument is used; any extra ones are ignored.
            return Values.toNumber(args.get(0));
        } else
        {
            return XmlLoader.ZERO;
        }
    }

    public final Object getProperty(int id)
    {
        switch(id)
        {
        case 128:
            return positiveInfinity();

        case 129:
            return negativeInfinity();

        case 130:
            return nan();

        case 131:
            return minValue();

        case 132:
            return maxValue();
        }
        // Ids other than the five constants, such as the prototype id, fall through to
        // ConstructorFunction.
        return super.getProperty(id);
    }

    private static Object maxValue()
    {
        return FloatConstants.maxValue;
    }

    private static Object minValue()
    {
        return FloatConstants.minNormal;
    }

    private static Object nan()
    {
        return FloatConstants.notANumber;
    }

    private static Object negativeInfinity()
    {
        return FloatConstants.negativeInfinity;
    }

    private static Object positiveInfinity()
    {
        return FloatConstants.positiveInfinity;
    }

    static 
    {
        descriptor = new PropertyTable(constants, ConstructorFunction.descriptor);
    }
}
