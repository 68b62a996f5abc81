/*
 * Splits a string into layout tokens one at a time and paints each token as text records on a
 * display state. setText starts at offset 0. measureToken then picks the token at offset: a single
 * line break, a run of breaking spaces, or a run of other characters. advance moves past the
 * current length to the next token. Flag bit 4 marks whitespace and line breaks, 32 a line break,
 * 64 a token ending the text or the line, and 8 a collapsed span. Bounds and height are remeasured
 * after every length change, and paint also positions a shared selection caret.
 */
package unnamed;

public final class TextSpan extends Component {
    public Rect bounds;
    /**
     * Bits are set by measureToken and setCollapsed; measureToken keeps only value 1 and bits
     * above 64.
     */
    public int flags;
    public FontSet font;
    public FontSpec fontMetrics;
    public int height;
    public int length;
    public Selection selection;
    /**
     * Start of the current token in text; length is its character count from there.
     */
    public int offset;
    public LayoutNode owner;
    public Highlight highlight;
    public String text;

    public TextSpan() {
        flags = 0;
        bounds = new Rect();
    }

    public void paint(DisplayState display, int x, int y, int width, int line, boolean isLastSegment, boolean hasNextSamestyle) {
        drawSegment(x, y, width, line, isLastSegment, hasNextSamestyle);
        // Records are added only for non-empty tokens. The last segment on a line is skipped
        // unless it carries bit 64.
        if (length != 0 && (!isLastSegment || (flags & 64) != 0)) {
            boolean drawnHighlight = false;

            if (highlight != null && highlight.active) {
                int highlightStart = highlight.start;
                int highlightEnd = highlight.end;
                // Overlap test on half-open ranges: the token [offset, offset+length) meets a
                // non-empty highlight [start, end). Example: a token at 5..10 and a highlight at
                // 8..12 overlap.
                drawnHighlight = offset < highlightEnd && offset + length > highlightStart && highlightStart != highlightEnd;

                if (drawnHighlight) {
                    // A fully covered token becomes one highlighted record across the whole given
                    // width.
                    if (highlightStart <= offset && highlightEnd >= offset + length) {
                        display.addRecord(text, offset, length, new Rect(x, y, x + width, y + bounds.bottom), line, true, (flags & 4) != 0, font);
                    } else {
                        int start = offset;
                        int end = offset + length;
                        int xStart = x;
                        int xEnd = xStart + width;
                        String displayText = text;

                        // The split case emits an unhighlighted prefix, the highlighted middle and
                        // an unhighlighted rest, with each x advanced by measured widths. Example:
                        // offset 5, length 10, highlight 8..12 gives records for 5..8, 8..12 and
                        // 12..15.
                        if (highlightStart > start) {
                            int preLength = highlightStart - start;
                            TextSize preSize = measureText(displayText, offset, preLength);
                            int preEnd = start + preLength;
                            int preXEnd = xStart + preSize.width;
                            display.addRecord(displayText, start, preLength, new Rect(xStart, y, preXEnd, y + preSize.height), line, false, (flags & 4) != 0, font);
                            start = preEnd;
                            xStart = preXEnd;
                        }

                        int highlightPartEnd = highlightEnd < end ? highlightEnd : end;
                        int highlightLength = highlightPartEnd - start;
                        TextSize highlightSize = measureText(displayText, start, highlightLength);
                        boolean reachedEnd = start + highlightLength == end;
                        // The final piece is stretched to end at x + width, so the pieces fill
                        // exactly the width the caller gave rather than the sum of the measured
                        // widths.
                        if (reachedEnd) {
                            highlightSize.width = xEnd - xStart;
                        }

                        display.addRecord(displayText, start, highlightLength, new Rect(xStart, y, xStart + highlightSize.width, y + highlightSize.height), line, true, (flags & 4) != 0, font);
                        start += highlightLength;
                        xStart += highlightSize.width;

                        if (!reachedEnd) {
                            int remainingLength = end - start;
                            TextSize remainingSize = measureText(displayText, start, remainingLength);
                            remainingSize.width = xEnd - xStart;
                            display.addRecord(displayText, start, remainingLength, new Rect(xStart, y, xStart + remainingSize.width, y + remainingSize.height), line, false, (flags & 4) != 0, font);
                        }
                    }
                }
            }

            // Also reached when no highlight overlaps, so the token is drawn once without
            // highlighting.
            if (!drawnHighlight) {
                display.addRecord(text, offset, length, new Rect(x, y, x + width, y + bounds.bottom), line, drawnHighlight, (flags & 4) != 0, font);
            }
        }
    }

    public void setText(String text, Highlight highlight) {
        this.text = text;
        offset = 0;
        this.highlight = highlight;
        // Only the first token is measured; callers step through the rest with advance.
        measureToken();
        updateBounds();
    }

    public boolean advance() {
        // Once offset passes the end, text is dropped, so later calls return false at once.
        // Example: in "ab cd", after "ab" (length 2) the offset becomes 2 and the space run is
        // measured.
        if (text != null) {
            offset += length;

            if (offset < text.length()) {
                measureToken();
                updateBounds();
                return true;
            }

            text = null;
        }

        return false;
    }

    public LayoutNode getOwner() {
        return owner;
    }

    public int getHeight() {
        return height;
    }

    public Rect getBounds() {
        return bounds;
    }

    public int getFlags() {
        return flags;
    }

    public int getLength() {
        return length;
    }

    public int fitLength(int maxWidth) {
        if (length != 0) {
            // The token shrinks to the longest prefix that fits maxWidth, but never below one
            // character, so layout always progresses; an empty token stays empty.
            length = findBreak(maxWidth);
            if (length == 0) {
                length++;
            }
            updateBounds();
        }

        return length;
    }

    public boolean setLength(int value) {
        // A negative length is rejected and leaves the span unchanged.
        if (value >= 0) {
            length = value;
            updateBounds();
            return true;
        }

        return false;
    }

    public void setCollapsed(boolean collapsed) {
        if (collapsed) {
            // This is an assignment, so collapsing drops every other flag. Uncollapsing clears
            // only bit 8.
            flags = 8;
            length = 0;
            updateBounds();
        } else {
            flags &= -9;
        }
    }

    public boolean isEmpty() {
        return text == null || text.length() == 0;
    }

    private void drawSegment(int x, int y, int width, int line, boolean isLastSegment, boolean hasNextSamestyle) {
        // The caret is never placed from a line-break token (bit 32).
        if (selection != null && (flags & 32) == 0) {
            if (!isLastSegment) {
                updateSelection(x, y, width, line);
            } else if ((flags & 64) != 0) {
                updateSelection(x, y, width, line);
            } else if (!hasNextSamestyle) {
                updateSelection(x, y, width, line);
            } else {
                // When a same-style segment follows, the caret is placed with the width minus the
                // last character. Length and bounds are then restored.
                if (length > 0) {
                    length--;
                    updateBounds();
                    updateSelection(x, y, bounds.getWidth(), line);
                    length++;
                    updateBounds();
                }
            }
        }
    }

    private void updateSelection(int x, int y, int width, int line) {
        // State 0 does nothing. State 1 places the caret at a known character index. State 2 finds
        // the index under targetX on the selection's line. Both move to state 3 once the caret is
        // placed.
        switch (selection.state) {
            case 0:
                return;
            case 1:
                int offsetEnd = offset + length;
                // A collapsed span at the caret index takes the caret at its left edge.
                if (offset == selection.index && (flags & 8) != 0) {
                    selection.x = x;
                    selection.y = y;
                    selection.height = bounds.bottom;
                } else {
                    // An index outside [offset, offset+length] belongs to another token; the state
                    // stays 1 so a later token can claim it.
                    if (offsetEnd < selection.index || selection.index < offset) {
                        return;
                    }
                    selection.y = y;

                    if (selection.index == offset) {
                        selection.x = x;
                        selection.height = bounds.bottom;
                    } else if (selection.index == offsetEnd) {
                        selection.x = x + width;
                        selection.height = bounds.bottom;
                    } else {
                        // For a caret inside the token, x advances by the width of the characters
                        // before it. Example: index 7 in a token at offset 5 measures 2
                        // characters.
                        int breakOffset = selection.index - offset;
                        TextSize size = measureText(text, offset, breakOffset);
                        selection.x = x + size.width;
                        selection.height = size.height;
                    }
                }

                selection.state = 3;
                selection.line = line;
                break;

            case 2:
                if (line == selection.line) {
                    int fullEnd = x + bounds.right;
                    selection.y = y;
                    selection.line = line;

                    // If targetX lies inside this token, the longest prefix fitting targetX - x
                    // sets the caret. Otherwise the caret moves to the token's end and the search
                    // goes on with later tokens.
                    if (fullEnd > selection.targetX) {
                        int breakOffset = selection.targetX > x ? selection.targetX - x : 0;
                        int fitLength = findBreak(breakOffset);
                        TextSize size = measureText(text, offset, fitLength);
                        selection.x = x + size.width;
                        selection.height = size.height;
                        selection.index = offset + fitLength;
                        selection.state = 3;
                    } else {
                        selection.x = fullEnd;
                        selection.height = bounds.bottom;
                        selection.index = offset + length;
                    }
                } else if (line == selection.line + 1) {
                    selection.state = 3;
                }
                break;
        }
    }

    /**
     * Binary search for the largest character count from offset whose width fits maxWidth. low
     * stays fitting (or zero) and high stays too wide, and the whole length is returned when it
     * fits. Example: 8 characters of which 5 fit end with low 5 and high 6.
     */
    private int findBreak(int maxWidth) {
        TextSize size = measureText(text, offset, length);
        if (size.width <= maxWidth) {
            return length;
        }

        int low = 0;
        int high = length;
        int mid = (high + low) / 2;
        int width = measureText(text, offset, mid).width;

        while (high - low > 1) {
            while (high - low > 1 && width > maxWidth) {
                high = mid;
                mid = (high + low) / 2;
                width = measureText(text, offset, mid).width;
            }

            while (high - low > 1 && width <= maxWidth) {
                low = mid;
                mid = (high + low) / 2;
                width = measureText(text, offset, mid).width;
            }
        }

        return low;
    }

    private TextSize measureText(String value, int valueOffset, int valueLength) {
        TextSize size = new TextSize();
        int styleIndex = fontMetrics.fontId;
        FontSet textFont = font;

        // An empty or null range gets zero width but the height of the sample text, so blank
        // tokens still have a line height. A missing face gives zero size.
        if (value != null && valueLength > 0) {
            FontFace textStyle = textFont.getFace(fontMetrics.getFaceId(), styleIndex);

            if (textStyle != null) {
                int custom = textFont.getSize(styleIndex);
                textStyle.measure(value, valueOffset, valueLength, custom, size);
            } else {
                size.width = 0;
                size.height = 0;
            }
        } else {
            int custom = textFont.getSize(styleIndex);
            FontFace textStyle = textFont.getFace(fontMetrics.getFaceId(), styleIndex);

            if (textStyle != null) {
                textStyle.measure(TextUtil.getSampleText(), 0, TextUtil.getSampleText().length(), custom, size);
            } else {
                size.height = 0;
            }

            size.width = 0;
        }

        return size;
    }

    private void measureToken() {
        if (text != null) {
            // Clears the bits with values 2 through 64 before the token at offset is classified.
            flags &= -127;
            length = 0;
            int index = offset;

            // At or past the end of the text, length stays 0 and no kind bit is set.
            if (text.length() > index) {
                char ch = text.charAt(index);

                if (TextUtil.isLineBreak(ch)) {
                    flags |= 36;
                    length = 1;
                } else if (TextUtil.isBreakingSpace(ch)) {
                    flags |= 4;
                    flags |= 2;

                    do {
                        length++;
                        index++;
                    } while (index < text.length() && TextUtil.isBreakingSpace(text.charAt(index)));

                    // Bit 64 marks a run that ends the text or stops right before a line break.
                    if (index >= text.length() || TextUtil.isLineBreak(text.charAt(index))) {
                        flags |= 64;
                    }
                } else {
                    do {
                        length++;
                        index++;
                    } while (index < text.length() && !TextUtil.isBreakingSpace(ch = text.charAt(index)) && !TextUtil.isLineBreak(ch));

                    // ch holds the character that stopped the loop, so a run ending at a line
                    // break also gets bit 64.
                    if (index == text.length() || TextUtil.isLineBreak(ch)) {
                        flags |= 64;
                    }
                }
            }
        }
    }

    private void updateBounds() {
        TextSize size = measureText(text, offset, length);
        // Bounds sit at 0,0 with the measured size. height, by contrast, is the face's line height
        // for the font size.
        bounds = new Rect(0, 0, size.width, size.height);
        int styleIndex = fontMetrics.fontId;
        FontFace textStyle = font.getFace(fontMetrics.getFaceId(), styleIndex);

        if (textStyle != null) {
            int custom = font.getSize(styleIndex);
            height = textStyle.getHeight(custom);
        } else {
            height = 0;
        }
    }
}
