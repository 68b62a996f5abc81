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
    /** The field's text as last laid out, to find what a new text changes. */
    private DisplayState shown;
    /** The value last shown; null while the field shows its starting text. */
    private String lastValue;

    public EditTextInstance(ScriptObject owner, PimCollection field, int depth, int maxChars,
        boolean editable, boolean selectable, boolean html, boolean password) {
        super(owner, field, depth);
        this.field = field;
        this.maxChars = maxChars;
        this.editable = editable;
        this.selectable = selectable;
        this.html = html;
        this.password = password;
        ConstructorFunction scriptClass = field.getScriptClass();
        if (scriptClass != null) {
            // A field with a script class takes that class's prototype and constructor, so scripts
            // see it as an instance of that class.
            prototype = scriptClass.prototype;
            constructor = scriptClass;
        }
    }

    /**
     * Shows the value of the root object's variable the field is bound to (the definition's name)
     * when it differs from the value last shown, laid out as the definition lays out its own text
     * (PimCollection.setText). Returns the area
     * (pixels) that changed; null when nothing did.
     */
    public Rect update(ScriptObject root) {
        TextSink text = field.items;
        // The first layout is taken lazily, before any value is applied, so the first diff is
        // against the starting text.
        if (shown == null) shown = layout(text);
        Object value = field.name == null ? null : root.getMember(field.name, true);
        String s = value == null ? null : Values.toStringValue(value);
        // An unset variable or an unnamed field keeps the current text; an equal value repaints
        // nothing.
        if (s == null || s.equals(lastValue == null ? text.getText() : lastValue)) return null;
        lastValue = s;
        field.setText(s);
        DisplayState next = layout(text);
        // The diff must be taken before the old state is released.
        Rect area = next.diff(shown);
        shown.release();
        shown = next;
        return area;
    }

    private DisplayState layout(TextSink text) {
        DisplayState state = new DisplayState(0);
        text.draw(state, field.bounds, 0, 0, matrix, null);
        return state;
    }
}
