package unnamed;

/**
 * Constructor function object; invoking it makes a new instance from the prototype and runs
 * initialize with the arguments.
 */
public class ObjectPrototype2 extends FunctionObject
{
    private static final MemberDescriptor constants[] = {
        new MemberDescriptor("prototype", 135, 270)
    };
    
    public static TypeDescriptor descriptor;
    public ScriptObject prototype;

    public final int getKind()
    {
        return 3;
    }

    public TypeDescriptor getDescriptor()
    {
        return descriptor;
    }

    /**
     * The no-argument form leaves prototype null, so newInstance would fail until prototype is
     * set.
     */
    public ObjectPrototype2()
    {
        super(null);
    }

    public ObjectPrototype2(ScriptObject rootscope, ScriptObject objproto)
    {
        super(rootscope);
        prototype = objproto;
    }

    public final void storeValue(ScriptObject scope, ArgList args)
    {
        scope.initialize(args);
    }

    public ScriptObject newInstance(ArgList args)
    {
        ScriptObject inst;
        storeValue(inst = prototype.createObject(this), args);
        return inst;
    }

    public Object invoke(ScriptObject rootscope, ArgList args)
    {
        return newInstance(args);
    }

    public final ScriptObject getPrototype()
    {
        return prototype;
    }

    /**
     * Id 135 must match the prototype entry in the constants table.
     */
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

    static 
    {
        descriptor = new TypeDescriptor(constants, null);
    }
}
