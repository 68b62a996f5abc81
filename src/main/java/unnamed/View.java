package unnamed;

/**
 * Something a selection is tracked on: it has bounds and takes a style over a part of them.
 */
public interface View {
    Rect getBounds();

    /**
     * The style covers only area, a part of what getBounds gives.
     */
    void applyStyle(RenderStyle style, Rect area);
}
