/*
 * Decodes one tagged record from a BitReader, where an unsigned byte type code selects what
 * follows. Types 64 and 65 read a 16-bit tag reference and a transform; 66 is stored as 64 and
 * read the same way. Types 16 and 18 read a transform plus style data, type 0 reads a colour, and
 * any other code reads nothing more. The setters build records of types 0, 204, 10 and 65
 * directly, without reading.
 */
package unnamed;

public final class RecordState
{
    public int type;
    public int numericValue;
    private StyleData extraData;
    public Transform bounds;
    public Target targetRef;

    public RecordState()
    {
        // 255 matches no case in readFrom and none of the type predicates.
        type = 255;
        bounds = new Transform();
    }

    public final void readFrom(BitReader reader, CharacterDictionary dictionary, boolean extended)
    {
        type = reader.readUnsignedByte();
        switch(type)
        {
        default:
            break;

        // 66 is rewritten to 64 and falls through into the 64/65 handling, so isTargetOnly returns
        // true for it.
        case 66:
            type = 64;
        case 64:
        case 65:
            int tagRef = reader.readUnsignedShort();
            bounds.read(reader);
            // 65535 means no tag. Otherwise the dictionary entry is looked up as a FrameTag, and a
            // new tag is created from it.
            if(tagRef != 65535)
            {
                FrameTag frameTag = (FrameTag)dictionary.lookup(tagRef, true);
                targetRef = frameTag.createTag();
            }
            else
            {
                targetRef = null;
            }
            break;

        case 16:
        case 18:
            bounds.read(reader);
            extraData = new StyleData();
            extraData.readFrom(reader, extended);
            break;

        case 0:
            // The extended flag is passed on to readColor.
            numericValue = IntReader.readColor(reader, extended);
            break;
        }
    }

    public final void setInteger(int value)
    {
        type = 0;
        numericValue = value;
    }

    public final void setOpaque(int value)
    {
        type = 204;
        numericValue = value;
    }

    public final void setEndMarker(int value)
    {
        type = 10;
        numericValue = value;
    }

    /**
     * The bounds are reset to Transform(0, 0, UNIT, UNIT), so bounds from an earlier read do not
     * remain.
     */
    public final void setTarget(Target target)
    {
        type = 65;
        targetRef = target;
        bounds.set(new Transform(0, 0, Constants.UNIT, Constants.UNIT));
    }

    public final boolean isTargetType()
    {
        return type == 65 || type == 64;
    }

    public final boolean isTargetOnly()
    {
        return type == 64;
    }
}
