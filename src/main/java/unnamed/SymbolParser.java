package unnamed;

/**
 * Reads a symbol list in the ExportAssets layout: a 16-bit count, then per symbol a 16-bit
 * character id and a zero-terminated name.
 */
public final class SymbolParser {

    public static SymbolTable parse(SwfInput in) {
        SymbolTable table = new SymbolTable();
        readInto(in, table);
        return table;
    }

    static void readInto(SwfInput in, SymbolTable table) {
        int count = in.readUnsignedShort();
        // A count of 0 adds nothing.
        for (int i = 0; i < count; i++) {
            int id = in.readUnsignedShort();
            // A name listed twice keeps its last id.
            table.add(in.readString(), id);
        }
    }
}
