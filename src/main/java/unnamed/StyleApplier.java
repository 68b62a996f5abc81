/*
 * Appends name with the stored layout and format through next.append and returns its result; with
 * no next run it returns current unchanged.
 */
package unnamed;

public final class StyleApplier implements TextRunOperation {
    private final String name;
    private final LayoutContext style;
    private final StyleSheet format;
    public StyleApplier(String name, LayoutContext style, StyleSheet format) { this.name = name; this.style = style; this.format = format; }
    public final TextRun apply(TextRun current, TextRun next) {
        if (next != null) return next.append(name, style, format);
        return current;
    }
}
