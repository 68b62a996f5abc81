package unnamed;

import java.util.Vector;

/**
 * The text of a text field with its formats: the text is kept as a chain of runs, each with one
 * character and paragraph format. layout breaks it into lines for the field's area, measured in
 * pixels with device fonts; draw puts the placed tokens into a display state.
 */
public class TextSink {
    /** Pixels between the field's edge and its text. */
    private static final int GUTTER = 2;

    /** Selected range drawn highlighted; may be null. */
    public Highlight highlight;
    /** Caret search filled in by draw; may be null. */
    public Selection selection;

    /**
     * text is the run texts joined in order; runs starts as a single empty run.
     */
    private String text = "";
    private TextRun runs = new TextRun("", new LayoutContext(), new StyleSheet());
    private ResourceProvider options = new ResourceProvider();
    private Vector lines = new Vector();
    private int areaWidth;

    public TextSink() {
    }

    /**
     * Replaces the text with one run in the given formats; the formats are kept, never changed.
     */
    public void setText(String value, StyleSheet format, LayoutContext paragraph, ResourceProvider fieldOptions) {
        // null is kept as the empty text.
        text = value == null ? "" : value;
        runs = new TextRun(text, paragraph, format);
        options = fieldOptions;
        // No lines means draw will lay the text out again.
        lines.removeAllElements();
    }

    public String getText() {
        return text;
    }

    public ResourceProvider getOptions() {
        return options;
    }

    /**
     * Character format at index (the last run's for the text end).
     */
    public StyleSheet getFormat(int index) {
        return runAt(index).format;
    }

    public LayoutContext getParagraph(int index) {
        return runAt(index).paragraph;
    }

    /**
     * Lays format's character attributes over [start, end) and its paragraph attributes over
     * every paragraph that range touches. Runs get new format objects.
     */
    public void applyStyle(int start, int end, TextFormat format) {
        if (format == null) {
            return;
        }
        start = Math.max(0, start);
        end = Math.min(text.length(), end);
        // An empty or inverted range changes nothing.
        if (start >= end) {
            return;
        }
        // The end split makes the last touched run stop at end, so the new format does not spread
        // past it.
        splitAt(end);
        int pos = start;
        // Not null, since start is below the text length; pos counts the characters of runs
        // visited so far.
        for (TextRun run = splitAt(start); pos < end; run = run.next) {
            // A fresh copy, as runs may share format objects.
            StyleSheet s = new StyleSheet(run.format);
            format.applyTo(s);
            run.setFormat(s);
            pos += run.text.length();
        }
        if (format.hasParagraphFormat()) {
            int from = start;
            // Walks back to the start of the paragraph holding start; "ab\ncd" with range [1, 2)
            // gives from 0 and to 3.
            while (from > 0 && !TextUtil.isLineBreak(text.charAt(from - 1))) {
                from--;
            }
            int to = end - 1;
            while (to < text.length() && !TextUtil.isLineBreak(text.charAt(to))) {
                to++;
            }
            // Takes in the break that ends the last paragraph, clamped when the text has none.
            to = Math.min(text.length(), to + 1);
            splitAt(to);
            pos = from;
            for (TextRun run = splitAt(from); pos < to; run = run.next) {
                LayoutContext p = new LayoutContext(run.paragraph);
                format.applyTo(p);
                run.paragraph = p;
                pos += run.text.length();
            }
        }
        // Formats changed, so the old layout is dropped.
        lines.removeAllElements();
    }

    /**
     * Breaks the text into lines for area (twips) placed by transform (null for none). Lines break
     * at line breaks, and with word wrap before a word that would cross the right margin; a word
     * wider than a whole line is cut.
     */
    public void layout(Rect area, Transform transform) {
        Rect box = toPixels(area, transform);
        // Pixel width left after the gutter on each side.
        areaWidth = box.getWidth() - 2 * GUTTER;
        lines.removeAllElements();
        TextSpan span = new TextSpan();
        LayoutNode line = null;
        LayoutContext paragraph = runs.paragraph;
        FontSet fonts = runs.getFontSet();
        boolean firstInParagraph = true;
        int x = 0;
        int y = 0;
        int runStart = 0;
        for (TextRun run = runs; run != null; runStart += run.text.length(), run = run.next) {
            int runEnd = runStart + run.text.length();
            paragraph = run.paragraph;
            fonts = run.getFontSet();
            // Empty runs are skipped, but their paragraph and fonts still become current, which
            // decides an empty last line.
            if (runEnd == runStart) {
                continue;
            }
            span.font = fonts;
            span.fontMetrics = fonts.spec;
            // The span reads the text up to the run's end and skips to the run's start, so its
            // offsets are text indices and its last token stops where the run does.
            span.setText(text.substring(0, runEnd), null);
            if (runStart > 0) {
                span.setLength(runStart);
                if (!span.advance()) {
                    // A run with no token past its start adds nothing.
                    continue;
                }
            }
            do {
                if (line == null) {
                    line = openLine(span.offset, paragraph, firstInParagraph);
                    x = 0;
                }
                span.owner = line;
                // A token flagged 32 closes its line and the next line starts a paragraph.
                if ((span.getFlags() & 32) != 0) {
                    line.end = span.offset + span.getLength();
                    y = closeLine(line, y, fonts);
                    line = null;
                    firstInParagraph = true;
                    // In this do-while, continue goes to the advance test.
                    continue;
                }
                firstInParagraph = false;
                int width = span.getBounds().getWidth();
                // Wrapping needs room on the line and a token not flagged 2; closeLine also leaves
                // such tokens out of the width.
                if (options.wordWrap && line.available > 0 && (span.getFlags() & 2) == 0 && x + width > line.available) {
                    // A line with no tokens is not closed, so a too-wide first word is cut rather
                    // than leaving an empty line.
                    if (line.count > 0) {
                        y = closeLine(line, y, fonts);
                        line = openLine(span.offset, paragraph, false);
                        span.owner = line;
                        x = 0;
                    }
                    if (width > line.available) {
                        span.fitLength(line.available);
                        // The cut piece ends its line as if a line break followed.
                        span.flags |= 64;
                        width = span.getBounds().getWidth();
                    }
                }
                // The span is reused by advance, so the line keeps a copy.
                line.add(copy(span), x, width);
                x += width;
                line.end = span.offset + span.getLength();
            } while (span.advance());
        }
        if (line == null) {
            // Empty text, or text ending in a line break, still has a last (empty) line.
            line = openLine(text.length(), paragraph, true);
        }
        // At least one line is always closed, so lines is never empty after layout.
        closeLine(line, y, fonts);
    }

    public int getLineCount() {
        return lines.size();
    }

    public LayoutNode getLine(int i) {
        return (LayoutNode) lines.elementAt(i);
    }

    /**
     * Adds the laid-out tokens to display: the state's origin is view's top left in pixels and the
     * token rects are relative to it, shifted by dx, dy pixels; lines wholly outside the view are
     * left out. Lays the text out for view first when it is not laid out. colors (the renderer's
     * fill table) does not apply to device-font text.
     */
    public void draw(DisplayState display, Rect view, int dx, int dy, Transform transform, ColorTransform colors) {
        // lines is empty only when the layout was dropped, since layout always makes a line.
        if (lines.isEmpty()) {
            layout(view, transform);
        }
        Rect box = toPixels(view, transform);
        display.applyMatrix(box);
        int count = lines.size();
        for (int i = 0; i < count; i++) {
            LayoutNode line = (LayoutNode) lines.elementAt(i);
            int top = GUTTER + line.y + dy;
            // Lines go down in order, so once one starts below the box the rest do too.
            if (top >= box.getHeight()) {
                break;
            }
            if (top + line.height <= 0) {
                continue;
            }
            for (int j = 0; j < line.count; j++) {
                TextSpan segment = (TextSpan) line.getItem(j);
                // The token after this one on its line, or the first of the next line; paint is
                // told whether it uses the same font.
                TextSpan following = j + 1 < line.count ? (TextSpan) line.getItem(j + 1)
                    : i + 1 < count && getLine(i + 1).count > 0 ? (TextSpan) getLine(i + 1).getItem(0) : null;
                segment.highlight = highlight;
                segment.selection = selection;
                segment.paint(display, GUTTER + line.x + line.getItemX(j) + dx, top, line.getItemWidth(j), i,
                    j == line.count - 1, following != null && following.font == segment.font);
            }
        }
    }

    /**
     * area mapped by transform, in pixels.
     */
    private static Rect toPixels(Rect area, Transform transform) {
        Rect r = transform == null ? area : transform.map(area);
        return new Rect(MathUtil.toPixels(r.x), MathUtil.toPixels(r.y), MathUtil.toPixels(r.right),
            MathUtil.toPixels(r.bottom));
    }

    private LayoutNode openLine(int start, LayoutContext paragraph, boolean first) {
        LayoutNode line = new LayoutNode(start, paragraph);
        // Only the first line of a paragraph is indented.
        line.x = MathUtil.toPixels(paragraph.leftMargin) + (first ? MathUtil.toPixels(paragraph.indent) : 0);
        // May come out 0 or less; layout then does not wrap the line.
        line.available = areaWidth - line.x - MathUtil.toPixels(paragraph.rightMargin);
        line.leading = MathUtil.toPixels(paragraph.leading);
        return line;
    }

    /**
     * Sizes and aligns line, places it at y and returns the y of the next line. The width leaves
     * out trailing spaces; an empty line is as high as fonts' line.
     */
    private int closeLine(LayoutNode line, int y, FontSet fonts) {
        int width = 0;
        int height = 0;
        for (int j = 0; j < line.count; j++) {
            Component c = line.getItem(j);
            // The width ends at the last token not flagged 2, so trailing ones do not count.
            if ((c.getFlags() & 2) == 0) {
                width = line.getItemX(j) + line.getItemWidth(j);
            }
            height = Math.max(height, c.getHeight());
        }
        // A line with no tokens still takes the height of the font's line.
        if (line.count == 0) {
            height = fonts.getFace(fonts.spec.getFaceId(), fonts.spec.fontId).getHeight(fonts.getSize(fonts.spec.fontId));
        }
        line.width = width;
        line.height = height;
        line.y = y;
        int room = line.available - width;
        // Only a line with spare room is shifted; an overfull line stays at its left margin.
        if (room > 0 && line.paragraph.align == LayoutContext.RIGHT) {
            line.x += room;
        } else if (room > 0 && line.paragraph.align == LayoutContext.CENTER) {
            // Odd room rounds down: 11 pixels of room shift the line by 5.
            line.x += room / 2;
        }
        lines.addElement(line);
        // Leading goes below the line, before the next one.
        return y + height + line.leading;
    }

    private static TextSpan copy(TextSpan span) {
        TextSpan c = new TextSpan();
        c.text = span.text;
        c.offset = span.offset;
        c.length = span.length;
        c.flags = span.flags;
        c.font = span.font;
        c.fontMetrics = span.fontMetrics;
        c.bounds = span.bounds;
        c.height = span.height;
        c.owner = span.owner;
        return c;
    }

    /**
     * The run holding index; the last run for the text end.
     */
    private TextRun runAt(int index) {
        int pos = 0;
        TextRun run = runs;
        // Using <= moves past a run that ends at index, so a boundary index belongs to the next
        // run; the text end stays on the last run.
        while (run.next != null && pos + run.text.length() <= index) {
            pos += run.text.length();
            run = run.next;
        }
        return run;
    }

    /**
     * Makes a run start at index and returns it (null at the text end).
     */
    private TextRun splitAt(int index) {
        int pos = 0;
        for (TextRun run = runs; run != null; run = run.next) {
            int length = run.text.length();
            // Empty runs are passed over, so the returned run holds the character at index.
            if (index == pos && length > 0) {
                return run;
            }
            if (index > pos && index < pos + length) {
                return run.split(index - pos);
            }
            pos += length;
        }
        // Reached when index is at or past the text end.
        return null;
    }
}
