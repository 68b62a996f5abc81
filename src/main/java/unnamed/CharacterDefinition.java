package unnamed;

/**
 * A character read from a definition tag: its id, its bounds and the movie that defined it. The
 * dictionary of that movie finds it again by id.
 */
public abstract class CharacterDefinition {
    public int id;
    public Rect bounds = new Rect();
    /** Root script object of the movie that defined this character. */
    public ScriptObject owner;

    public CharacterDefinition() {}

    public ScriptObject getOwner() { return owner; }

    /**
     * Reads the character id that starts every definition tag and enters this character in the
     * dictionary under it. Subclasses read the rest of their tag after this.
     */
    public int parse(BitReader input, CharacterDictionary dictionary) {
        // Every definition tag starts with the id, so subclasses read their own fields only after
        // this call.
        id = input.readUnsignedShort();
        owner = dictionary.owner;
        // The character is entered before the subclass parses the rest of its tag. A same-id entry
        // is replaced.
        dictionary.define(id, this);
        return id;
    }

    /** Makes the display object that shows this character at the given depth. */
    public DisplayObject createInstance(int depth) {
        // Subclasses with their own instance kind override this, as ButtonHandler does.
        return new DisplayObject(getOwner(), this, depth);
    }

    /** Draws the character into out. A character with no picture of its own (a font) draws nothing. */
    public void writeTo(RenderContext out) {}
}
