package unnamed;

/**
 * A script function. A native method found in a class's PropertyTable is one bound to the object
 * that holds it: calling it runs holder.invoke(thisObj, id, args).
 */
public class FunctionObject extends ScriptObject {
    public ScriptObject scope;
    private ScriptObject holder;
    private int methodId;

    /**
     * A function made this way has no holder, so invoke gives undefined.
     */
    public FunctionObject(ScriptObject scope) {
        this.scope = scope;
    }

    public FunctionObject(ScriptObject holder, int methodId) {
        this.holder = holder;
        this.methodId = methodId;
    }

    public int getClassId() {
        return 3;
    }

    public Object invoke(ScriptObject thisObj, Arguments args) {
        if (holder == null) {
            return Values.UNDEFINED;
        }
        // With no this object the holder stands in, so a detached call still reaches its host.
        return holder.invoke(thisObj == null ? holder : thisObj, methodId, args);
    }
}
