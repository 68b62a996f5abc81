/*
 * A script Boolean object, class id 8; construct stores the truthiness of the first argument in
 * value.
 */
package unnamed;

public class BooleanCtor extends ScriptObject {
    public Boolean value;

    public int getClassId() {
        return 8;
    }

    public BooleanCtor(ScriptObject prototype, ConstructorFunction scope) {
        super(prototype, scope);
    }

    public ScriptObject create(ConstructorFunction scope) {
        return new BooleanCtor(this, scope);
    }

    public void construct(Arguments args) {
        // A missing first argument yields whatever Values.toBoolean returns for it.
        value = new Boolean(Values.toBoolean(args.get(0)));
    }
}
