package unnamed;

/**
 * Collects the exported symbols of a plain movie by walking its tags from the body start to the
 * End tag.
 */
public final class SwfParser {
    private static final int TAG_END = 0;
    private static final int TAG_EXPORT_ASSETS = 56;

    private final SwfInput in;

    public SwfParser(SwfInput in) {
        this.in = in;
    }

    public SymbolTable parse() {
        SymbolTable table = new SymbolTable();
        in.seek(in.bodyStart);
        int code;
        // Ends at the End tag (code 0) or at -1 when the data runs out.
        while ((code = in.readTagCode()) > TAG_END) {
            // The next tag's offset is taken before the body is read, so a body reader that stops
            // early or reads too far does not shift the walk.
            int next = in.position + in.tagLength;
            // A tag running past the data stops the walk; symbols already read are kept.
            if (next > in.data.length) {
                break;
            }
            if (code == TAG_EXPORT_ASSETS) {
                SymbolParser.readInto(in, table);
            }
            in.setPosition(next);
        }
        return table;
    }
}
