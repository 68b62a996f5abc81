package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A bitmap character (DefineBitsLossless/2, DefineBitsJPEG2): its image, decoded when its tag is
 * read. A shape's bitmap fill looks it up and paints with the image.
 */
public class BitmapCharacter extends FrameTag {
    public Image image;
    private final byte[] data;
    private final int end;

    /** The tag's body ends at end in data. */
    public BitmapCharacter(byte[] data, int end) {
        this.data = data;
        this.end = end;
    }

    /**
     * After the id: JPEG data (tag 21), sized by its frame header; or the lossless format (3
     * palette-indexed, 5 32-bit), width, height, for format 3 the palette size less one, and the
     * zlib data. DefineBitsLossless2 (tag 36) colours carry alpha.
     */
    public int parse(BitReader input, CharacterDictionary dictionary) {
        int id = super.parse(input, dictionary);
        ImageData d = new ImageData();
        d.data = data;
        if (input.tagType == 21) {
            d.flags = 16;
            // JpegSize reads from the raw array, so the reader's position stays at the JPEG start
            // that becomes d.offset.
            JpegSize size = new JpegSize(data, input.getPosition());
            d.width = size.width;
            d.height = size.height;
        } else {
            int format = input.readUnsignedByte();
            d.format = format == 3 ? 1 : format;
            d.width = input.readUnsignedShort();
            d.height = input.readUnsignedShort();
            if (format == 3) {
                // The file stores the count less one, so 255 means 256 colours.
                d.colorCount = input.readUnsignedByte() + 1;
            }
            d.flags = input.tagType == 36 ? 2 | 8 : 0;
        }
        d.offset = input.getPosition();
        // The image data runs to the end of the tag body. end must index the same array that the
        // reader reads.
        d.length = end - d.offset;
        // The image is decoded at parse time, so createTag finds it ready.
        image = ImageDecoder.decodeImage(d);
        // Bounds start at 0,0 and take the image's pixel size converted to units.
        bounds.setBounds(0, 0, Units.fromPixels(d.width), Units.fromPixels(d.height));
        return id;
    }

    public Target createTag() {
        return new Target(image);
    }
}
