package unnamed;

import java.util.Hashtable;

/**
 * The characters a movie has defined so far, by character id. Definition tags enter themselves
 * here while the movie is parsed and later tags look them up (fonts, placed characters).
 */
public class CharacterDictionary {
    /** Root script object of the movie; characters defined here belong to it. */
    public ScriptObject owner;
    /**
     * Hashtable rejects null, so define with a null character throws NullPointerException.
     */
    private Hashtable characters = new Hashtable();

    public CharacterDictionary(ScriptObject owner) { this.owner = owner; }

    /** Enters character under id; a later definition with the same id replaces the earlier. */
    public void define(int id, Object character) { characters.put(new Integer(id), character); }

    /**
     * Returns the character defined under id, or null. With required set a missing id is an error
     * in the movie and throws.
     */
    public Object lookup(int id, boolean required) {
        // ids are boxed, so a lookup matches a definition by the Integer value.
        Object c = characters.get(new Integer(id));
        if (c == null && required) {
            // A missing required character stops parsing with the id in the message.
            throw new RuntimeException("character " + id + " is not defined");
        }
        return c;
    }
}
