package unnamed;

/**
 * A shape's fill-style table (SWF FILLSTYLEARRAY): a count, then one RecordState per fill style.
 * Entries are numbered from 1 as shape records refer to them.
 */
public final class ColorTransform {
    private RecordState entries[];
    public int count;

    public ColorTransform(int capacity) {
        allocate(capacity);
    }

    /**
     * Reads the count (0xFF then a 16-bit count) and the styles, RGBA colours in the extended
     * (DefineShape3) layout; bitmap fills look their bitmap up in the dictionary.
     */
    public final void read(BitReader reader, CharacterDictionary dictionary, boolean extended) {
        count = reader.readUnsignedByte();
        // 0xFF escapes a 16-bit count: bytes FF 2C 01 give 300.
        if (count == 255) {
            count = reader.readUnsignedShort();
        }
        // The table is rebuilt on each read, so earlier entries are dropped.
        allocate(count);
        for (int i = 0; i < count; i++) {
            entries[i].readFrom(reader, dictionary, extended);
        }
    }

    public final RecordState getEntry(int index) {
        // Style numbers start at 1. Index 0 means no fill and throws here, so callers check for it
        // first.
        return entries[index - 1];
    }

    private void allocate(int capacity) {
        entries = new RecordState[capacity];
        for (int i = 0; i < capacity; i++) {
            entries[i] = new RecordState();
        }
    }
}
