package unnamed;

/**
 * An element of a text run that filters (Filter, RangeFilter) are walked over: a run of
 * characters (CharElement) or a marker such as the end of a span.
 */
public class TextElement {
}
