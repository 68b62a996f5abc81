package unnamed;

public final class Loader extends TagDefinition
{
    public MatrixRecord transform;
    public ColorTransform colorTransform;
    public RenderHolder reader;
    public LoadListener listener;

    public Loader()
    {
        transform = new MatrixRecord(0);
        colorTransform = new ColorTransform(0);
    }

    /**
     * Reads the header, then the color transform, then the matrix, in stream order; the listener
     * is registered on every load.
     */
    public final int load(TagReader rdr, LoadContext patch)
    {
        int i = super.load(rdr, patch);
        header.read(rdr);
        // Tag type 32 selects the extended record layout for all three reads that follow.
        boolean extended = rdr.tagType == 32;
        colorTransform.read(rdr, patch, extended);
        transform.read(rdr, extended);
        reader = new RenderHolder(patch, rdr, extended);
        listener = new SpriteBounds(this);
        LoaderRegistry.instance.register(listener);
        return i;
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
