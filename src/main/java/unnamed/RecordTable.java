/*
 * Keeps a fixed array of Record objects, filled either from a stream or through addEntry, with
 * count giving the number of used entries. Lookups are 1-based, so getEntry(1) returns entries[0].
 */
package unnamed;

public final class RecordTable
{
    private Record entries[];
    public int count;

    public RecordTable(int capacity)
    {
        allocate(capacity);
    }

    public final void readEntries(BitReader reader, boolean extended)
    {
        // The count is one byte, and 255 acts as an escape meaning the real count follows as an
        // unsigned short. For example, 255 followed by 300 reads 300 entries.
        count = reader.readUnsignedByte();

        if(count == 255)
        {
            count = reader.readUnsignedShort();
        }

        if(count > 0)
        {
            // Reallocation replaces any earlier entries. A count of 0 keeps the old array and sets
            // count to 0.
            allocate(count);

            for(int index = 0; index < count; ++index)
            {
                entries[index].readFrom(reader, extended);
            }
        }
    }

    /**
     * Fills the next unused slot and returns the new count, which is that entry's 1-based index
     * for getEntry.
     */
    public final int addEntry(int size, int color)
    {
        entries[count].size = size;
        entries[count].color = color;
        return ++count;
    }

    public final Record getEntry(int index)
    {
        return entries[index - 1];
    }

    private void allocate(int capacity)
    {
        // A capacity of 0 or less leaves entries null.
        entries = null;

        if(capacity > 0)
        {
            entries = new Record[capacity];

            for(int index = 0; index < capacity; ++index)
            {
                entries[index] = new Record();
            }
        }
    }
}
