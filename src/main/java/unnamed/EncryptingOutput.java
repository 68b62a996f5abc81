package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Block output of the cipher that keeps the content's own little-endian word order, so data
 * decrypted or encrypted in place stays byte-compatible with what LittleEndianInputStream read.
 * A plain DataOutputStream given to the cipher receives big-endian words instead.
 */
public final class EncryptingOutput extends DataOutputStream {

    public EncryptingOutput(ByteSink sink) {
        super(sink);
    }

    /**
     * Writes a 32-bit word low byte first.
     */
    public void writeWord(int v) throws IOException {
        // write(int) keeps only the low 8 bits, so 0x11223344 goes out as 44 33 22 11.
        write(v);
        write(v >> 8);
        write(v >> 16);
        write(v >> 24);
    }
}
