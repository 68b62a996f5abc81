package unnamed;

/**
 * A font character (DefineFont2/3): its face name and style. Text fields name it by id to take
 * its face; the glyphs are drawn by the renderer core.
 */
public class FontDefinition extends CharacterDefinition {
    public String face;
    private int fontFlags;

    public FontDefinition() {}

    /** Reads the id, the flags byte (bit 0 bold, bit 1 italic), the language code and the name. */
    public int parse(BitReader input, CharacterDictionary dictionary) {
        int s = super.parse(input, dictionary);
        fontFlags = input.readUnsignedByte();
        // Language code, not kept.
        input.readUnsignedByte();
        // One length byte, so the name holds at most 255 bytes; each byte becomes one char as it
        // is.
        int length = input.readUnsignedByte();
        StringBuffer name = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int c = input.readUnsignedByte();
            // The name may end in a NUL that is not part of it.
            if (c != 0) name.append((char) c);
        }
        face = name.toString();
        return s;
    }

    public boolean isBold() { return (fontFlags & 1) != 0; }

    public boolean isItalic() { return (fontFlags & 2) != 0; }
}
