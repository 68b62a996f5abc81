package unnamed;

/**
 * Number.prototype, and the Number objects made from it; value is the wrapped number.
 */
public class NumberPrototype extends ScriptObject {
    public Object value = new Integer(0);

    public NumberPrototype(ScriptObject prototype) {
        super(prototype);
    }

    public int getClassId() {
        return 9;
    }

    public ScriptObject create(ConstructorFunction ctor) {
        // The new object inherits from this prototype and records the constructor that made it.
        NumberPrototype n = new NumberPrototype(this);
        n.constructor = ctor;
        return n;
    }

    /**
     * new Number() wraps 0, new Number(v) the number v converts to.
     */
    public void construct(Arguments args) {
        // value holds whatever Values.toNumber returns, so it need not be an Integer.
        value = args.count == 0 ? new Integer(0) : Values.toNumber(args.get(0));
    }
}
