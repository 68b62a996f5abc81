package unnamed;

public final class Loader extends CharacterDefinition
{
    public RecordTable lineStyles;
    public ColorTransform fillStyles;
    public RenderHolder renderer;
    public DisplayItem displayItem;

    public Loader()
    {
        lineStyles = new RecordTable(0);
        fillStyles = new ColorTransform(0);
    }

    /**
     * Reads the header, then the fill styles, then the line styles, in stream order; the display
     * item is registered on every load.
     */
    public final int parse(BitReader rdr, CharacterDictionary dictionary)
    {
        int i = super.parse(rdr, dictionary);
        bounds.read(rdr);
        // Tag type 32 selects the extended record layout for all three reads that follow.
        boolean extended = rdr.tagType == 32;
        fillStyles.read(rdr, dictionary, extended);
        lineStyles.readEntries(rdr, extended);
        renderer = new RenderHolder(dictionary, rdr, extended);
        displayItem = new SpriteBounds(this);
        LoaderRegistry.instance.register(displayItem);
        return i;
    }

    /** Draws the shape: its bounds as out's transform places them. */
    public final void writeTo(RenderContext out)
    {
        out.setBounds(out.transform.map(bounds));
        displayItem.draw(out, out.bounds);
    }

    public final void attach(Document doc)
    {
        LoaderRegistry.instance.attach(doc, displayItem);
    }

    public final int getKind()
    {
        return 4;
    }
}
