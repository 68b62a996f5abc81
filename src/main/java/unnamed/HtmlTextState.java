/*
 * Tracks the text format of one span of HTML text while tags are parsed. Each state links itself
 * into a forward chain through nextState, and a state nested deeper than its parent starts with a
 * copy of the parent's format. handleTag maps tag names onto format changes, ignoring case. The
 * format object is created through the player's text format class only once a tag actually sets
 * something, so a span with no effective tags keeps a null format.
 */
package unnamed;

import org.xml.sax.Attributes;

public final class HtmlTextState {
  public TextFormat currentFormat;
  public int textStart;
  public int textLength;
  /**
   * Used only to decide whether this state inherits its parent's format.
   */
  private int nestingLevel;
  public HtmlTextState nextState;

  /**
   * Links this state as the successor of previousState. It starts from its parent's format when a
   * parent with a format exists and this state nests deeper than that parent.
   */
  public HtmlTextState(int textStart, int nestingLevel, HtmlTextState previousState, HtmlTextState parentState) {
    this.textStart = textStart;
    this.nestingLevel = nestingLevel;
    // With no previous state, nothing is linked and no parent format is inherited.
    if (previousState != null) {
      previousState.nextState = this;
      // a nested state starts from its parent's format, not from a sibling's
      if (parentState != null && parentState.currentFormat != null) {
        if (this.nestingLevel > parentState.nestingLevel) {
          this.ensureFormat();
          this.currentFormat.copyFrom(parentState.currentFormat);
        }
      }
    }
  }

  /**
   * Returns true for every recognised tag, including "a", which changes nothing here; a null or
   * unrecognised name returns false and leaves the format untouched.
   */
  public final boolean handleTag(String qName, Attributes attributes) {
    if (qName == null) {
      return false;
    } else {
      if (qName.equalsIgnoreCase("p")) {
        this.applyAlign(attributes);
      } else if (qName.equalsIgnoreCase("b")) {
        this.ensureFormat();
        this.currentFormat.setBold(Boolean.TRUE);
      } else if (qName.equalsIgnoreCase("i")) {
        this.ensureFormat();
        this.currentFormat.setItalic(Boolean.TRUE);
      } else if (qName.equalsIgnoreCase("font")) {
        this.applyFont(attributes);
      } else if (qName.equalsIgnoreCase("textformat")) {
        this.applyTextFormat(attributes);
      } else if (!qName.equalsIgnoreCase("a")) {
        return false;
      }

      return true;
    }
  }

  private void applyAlign(Attributes attributes) {
    int length;
    if ((length = attributes.getLength()) != 0) {
      // Every align attribute is applied in order, so the last one wins.
      for (int i = 0; i < length; ++i) {
        String qName;
        if ((qName = attributes.getQName(i)) != null && qName.equalsIgnoreCase("align")) {
          this.ensureFormat();
          this.currentFormat.setAlign(attributes.getValue(i));
        }
      }
    }

  }

  private void applyFont(Attributes attributes) {
    int length;
    if ((length = attributes.getLength()) != 0) {
      for (int i = 0; i < length; ++i) {
        String qName;
        if ((qName = attributes.getQName(i)) != null) {
          if (qName.equalsIgnoreCase("face")) {
            String fontFace = new String(attributes.getValue(i));
            this.ensureFormat();
            this.currentFormat.setFont(fontFace);
          } else if (qName.equalsIgnoreCase("size")) {
            int fontSize;
            try {
              // A size that does not parse becomes 0, and a size of 0 is not applied.
              fontSize = Integer.parseInt(attributes.getValue(i), 10);
            } catch (NumberFormatException e) {
              fontSize = 0;
            }

            if (fontSize != 0) {
              this.ensureFormat();
              this.currentFormat.setSize(new Integer(fontSize));
            }
          }

          if (qName.equalsIgnoreCase("color")) {
            String colorHex;
            // Only a '#' followed by six characters is tried: "#FF8000" parses to 0xFF8000, while
            // "#F80" or a bad hex digit is skipped.
            if ((colorHex = attributes.getValue(i)).length() == 7 && colorHex.charAt(0) == '#') {
              try {
                int colorValue = Integer.parseInt(colorHex.substring(1), 16);
                this.ensureFormat();
                this.currentFormat.setColor(new Integer(colorValue));
              } catch (Exception e) {
              }
            }
          }
        }
      }
    }

  }

  private void applyTextFormat(Attributes attributes) {
    int length;
    if ((length = attributes.getLength()) != 0) {
      for (int i = 0; i < length; ++i) {
        String qName;
        int marginValue;
        try {
          // A value of 0 is never applied, while negative values are; a format is created only
          // when a value will be set.
          if ((qName = attributes.getQName(i)) != null && (qName.equalsIgnoreCase("leftmargin") || qName.equalsIgnoreCase("rightmargin") ||
              qName.equalsIgnoreCase("indent") || qName.equalsIgnoreCase("leading")) &&
              (marginValue = Integer.parseInt(attributes.getValue(i), 10)) != 0) {
            this.ensureFormat();
            Integer value = new Integer(marginValue);
            if (qName.equalsIgnoreCase("leftmargin")) {
              this.currentFormat.setLeftMargin(value);
            } else if (qName.equalsIgnoreCase("rightmargin")) {
              this.currentFormat.setRightMargin(value);
            } else if (qName.equalsIgnoreCase("indent")) {
              this.currentFormat.setIndent(value);
            } else {
              this.currentFormat.setLeading(value);
            }
          }
        } catch (NumberFormatException e) {
          // A value that does not parse is ignored, as a font size that does not parse.
        }
      }
    }

  }

  /**
   * Called before every write to currentFormat, which stays null until the first write.
   */
  private void ensureFormat() {
    if (this.currentFormat == null) {
      this.currentFormat = (TextFormat) Player.instance().getTextFormatClass().newInstance(new Arguments(null, 0));
    }

  }
}
