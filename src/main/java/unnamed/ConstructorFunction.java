/*
 * Script function that builds objects: calling it asks its prototype object to create an instance,
 * then runs that instance's construct step with the call's arguments. The prototype is also
 * readable as the property with id 135, and every other id goes to the parent class.
 */
package unnamed;

public class ConstructorFunction extends FunctionObject
{
    private static final PropertyDef constants[] = {
        new PropertyDef("prototype", 135, 270)
    };
    
    public static PropertyTable descriptor;
    public ScriptObject prototype;

    public final int getClassId()
    {
        return 3;
    }

    public PropertyTable getPropertyTable()
    {
        return descriptor;
    }

    public ConstructorFunction()
    {
        super(null);
    }

    public ConstructorFunction(ScriptObject rootscope, ScriptObject objproto)
    {
        super(rootscope);
        prototype = objproto;
    }

    public final void initialize(ScriptObject instance, Arguments args)
    {
        instance.construct(args);
    }

    public ScriptObject newInstance(Arguments args)
    {
        ScriptObject inst;
        // The prototype creates the instance with this constructor passed in before construct
        // runs; the no-argument constructor leaves prototype null, so one must be set before this
        // is called.
        initialize(inst = prototype.create(this), args);
        return inst;
    }

    public Object invoke(ScriptObject rootscope, Arguments args)
    {
        return newInstance(args);
    }

    public final ScriptObject getPrototype()
    {
        return prototype;
    }

    public Object getProperty(int id)
    {
        switch(id)
        {
        default:
            return super.getProperty(id);

        case 135:
            return prototype;
        }
    }

    /**
     * The table holds only the prototype entry and has no parent table.
     */
    static 
    {
        descriptor = new PropertyTable(constants, null);
    }
}
