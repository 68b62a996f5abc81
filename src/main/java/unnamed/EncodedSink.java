package unnamed;

import java.io.IOException;

/**
 * Char sink that encodes the text into a ByteOutput. Encodings.NONE writes the default
 * encoding (TextUtil.getDefaultEncoding()).
 */
public final class EncodedSink extends CharSink {
    private final ByteOutput out;
    private final TextEncoding encoding;

    public EncodedSink(ByteOutput out, TextEncoding encoding) {
        this.out = out;
        // NONE is resolved once, here, so this sink keeps the encoding that was the default when
        // it was made.
        this.encoding = encoding == Encodings.NONE ? TextUtil.getDefaultEncoding() : encoding;
    }

    public void writeString(String s) throws IOException {
        out.write(s.getBytes(encoding.name));
    }

    public void writeChar(char ch) throws IOException {
        writeString(String.valueOf(ch));
    }
}
