package unnamed;

public final class Loader extends CharacterDefinition
{
    public RecordTable transform;
    public ColorTransform colorTransform;
    public RenderHolder reader;
    public DisplayItem listener;

    public Loader()
    {
        transform = new RecordTable(0);
        colorTransform = new ColorTransform(0);
    }

    /**
     * Reads the header, then the color transform, then the matrix, in stream order; the listener
     * is registered on every load.
     */
    public final int parse(BitReader rdr, CharacterDictionary patch)
    {
        int i = super.parse(rdr, patch);
        bounds.read(rdr);
        // Tag type 32 selects the extended record layout for all three reads that follow.
        boolean extended = rdr.tagType == 32;
        colorTransform.read(rdr, patch, extended);
        transform.readEntries(rdr, extended);
        reader = new RenderHolder(patch, rdr, extended);
        listener = new SpriteBounds(this);
        LoaderRegistry.instance.register(listener);
        return i;
    }

    /** Draws the shape: its bounds as out's transform places them. */
    public final void writeTo(RenderContext out)
    {
        out.setBounds(out.transform.map(bounds));
        listener.draw(out, out.bounds);
    }

    public final void attach(Document doc)
    {
        LoaderRegistry.instance.attach(doc, listener);
    }

    public final int getKind()
    {
        return 4;
    }
}
