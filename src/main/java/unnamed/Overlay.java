package unnamed;

/**
 * Marks drawn over a text field after its text, such as the selection or the caret, kept as a
 * display state of their own.
 */
public class Overlay {
    private DisplayState marks;

    public Overlay(DisplayState marks) { this.marks = marks; }

    /**
     * Draws only the marks; the field's text is painted before this.
     */
    public void paint(RenderContext out) { marks.render(out); }
}
