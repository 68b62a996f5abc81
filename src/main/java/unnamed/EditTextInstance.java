package unnamed;

/**
 * A text field on the display list, made from its definition (PimCollection). It is a TextField
 * script object and carries the field options read from the definition tag.
 */
public class EditTextInstance extends DisplayObject {
    public PimCollection field;
    /** Most characters the field takes; 0 for no limit. */
    public int maxChars;
    public boolean editable;
    public boolean selectable;
    public boolean html;
    public boolean password;

    public EditTextInstance(ScriptObject owner, PimCollection field, int depth, int maxChars,
        boolean editable, boolean selectable, boolean html, boolean password) {
        super(owner, field, depth);
        this.field = field;
        this.maxChars = maxChars;
        this.editable = editable;
        this.selectable = selectable;
        this.html = html;
        this.password = password;
        ObjectPrototype2 cls = field.getScriptClass();
        if (cls != null) {
            prototype = cls.prototype;
            constructor = cls;
        }
    }
}
