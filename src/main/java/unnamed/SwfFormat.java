package unnamed;

public final class SwfFormat {

  public SwfFormat(byte[] data) {
    // The data must hold at least 11 bytes, or the array access throws.
    isCompressed
      = (char) data[8] == 'P'
      && (char) data[9] == 'W'
      && (char) data[10] == 'S';
  }

  /*
   * Reads the symbols either through the offset table or with the plain
   * parser, depending on the header.
   */
  public final SymbolTable parse(SwfInput inflater) {
    if (isCompressed) {
      return this.parseSymbols(inflater);
    } else {
      SwfParser reader = new SwfParser(inflater);
      return reader.parse();
    }
  }

  /**
   * Looks up, in the table that follows tag 520, the entry whose id equals
   * the current position minus 8, and parses the symbols at the offset it
   * names. Returns null if the tag, the check or the entry fails.
   */
  private static SymbolTable parseSymbols(SwfInput inflater) {
    // The id sought is the current position minus 8, taken before seeking back.
    int target = inflater.position - 8;

    inflater.seek(inflater.bodyStart);
    if (inflater.readTagCode() == 520 && AbcCheck.accepts(inflater)) {
      int symbolOffset = -1;
      int savedPos = inflater.position;
      inflater.readTable();
      int tableLength = inflater.tableLength;
      // Each entry is 8 bytes: an id followed by an offset.
      int entries = tableLength / 8;
      for (int n = 0; n < entries; n++) {
        if (inflater.readInt() == target) {
          // The offset is relative to the end of the padded table.
          symbolOffset = inflater.readInt() + tableLength + SwfInput.padding(tableLength);
          break;
        }
        // Skips the offset half of an entry whose id did not match.
        inflater.readInt();
      }
      // The position is restored before any skip, so the offset counts from the table start.
      inflater.setPosition(savedPos);

      if (symbolOffset != -1) {
        inflater.skipTo(symbolOffset);
        return SymbolParser.parse(inflater);
      }
      return null;
    }
    return null;
  }

  private boolean isCompressed;
}
