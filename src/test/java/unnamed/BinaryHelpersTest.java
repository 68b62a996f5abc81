/*
 * Checks the byte-level helpers. It covers a ZStream deflate and inflate round trip, inflating
 * JDK-made zlib data, reading a compressed movie header against its uncompressed twin, and symbol
 * lookup in a hand-built PWS movie. It also checks the Adler-32, CRC-64 and big-endian read
 * helpers. The static inflate helper and the pws and le builders supply the byte arrays that the
 * tests feed in.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

import org.junit.Test;

/** Compression, symbol lookup and checksums. */
public class BinaryHelpersTest {

    /**
     * Runs a single inflate call over all of in, writing into out. It requires the call to return
     * 1 and inflateEnd to return 0, so out must hold the whole stream. The result is nextOutIndex,
     * the number of bytes written.
     */
    static int inflate(byte[] in, byte[] out) {
        ZStream z = new ZStream();
        assertEquals(0, z.inflateInit());
        z.nextIn = in;
        z.availIn = in.length;
        z.nextOut = out;
        z.availOut = out.length;
        int rc = z.inflate(0);
        assertEquals(0, z.inflateEnd());
        assertEquals(1, rc);
        return z.nextOutIndex;
    }

    @Test
    public void deflatedTextInflatesUnchanged() throws Exception {
        byte[] text = "a movie, a movie, a movie player for phones".getBytes("UTF-8");
        ZStream z = new ZStream();
        assertEquals(0, z.deflateInit(9));
        byte[] packed = new byte[200];
        z.nextIn = text;
        z.availIn = text.length;
        z.nextOut = packed;
        z.availOut = packed.length;
        // Flush mode 4 must push all 43 input bytes into packed in this one call, which the test
        // sees as return code 1; 200 bytes of output leave room for the stream overhead.
        assertEquals(1, z.deflate(4));
        assertEquals(0, z.deflateEnd());
        // A second deflateEnd on a stream that has already ended must return -2 rather than
        // succeed again.
        assertEquals(-2, z.deflateEnd());
        // nextOutIndex is the compressed length, so zipped holds exactly the bytes that deflate
        // produced.
        byte[] zipped = new byte[z.nextOutIndex];
        System.arraycopy(packed, 0, zipped, 0, zipped.length);
        byte[] out = new byte[100];
        assertEquals(text.length, inflate(zipped, out));
        assertEquals(new String(text, "UTF-8"), new String(out, 0, text.length, "UTF-8"));
    }

    @Test
    public void zlibStreamFromTheJdkInflates() {
        byte[] text = new byte[3000];
        // The values cycle with period 251, so the 3000 bytes repeat and compress well. out is
        // exactly 3000 bytes, so inflate must fill it with no spare room.
        for (int i = 0; i < text.length; i++) {
            text[i] = (byte) (i % 251);
        }
        Deflater d = new Deflater();
        d.setInput(text);
        d.finish();
        byte[] packed = new byte[4000];
        int n = d.deflate(packed);
        byte[] in = new byte[n];
        System.arraycopy(packed, 0, in, 0, n);
        byte[] out = new byte[3000];
        assertEquals(3000, inflate(in, out));
        assertArrayEquals(text, out);
        // Flipping bits in byte 5, which lies past the two-byte zlib header, corrupts the deflate
        // data, and inflate must then report -3.
        in[5] ^= 0x55;
        ZStream z = new ZStream();
        z.inflateInit();
        z.nextIn = in;
        z.availIn = n;
        z.nextOut = out;
        z.availOut = out.length;
        assertEquals(-3, z.inflate(0));
    }

    @Test
    public void compressedHeaderReadsLikeItsPlainTwin() {
        HeaderReader plain = new HeaderReader(StartupCheckTest.movie('F'), true, true);
        HeaderReader packed = new HeaderReader(StartupCheckTest.movie('C'), true, true);
        assertTrue(plain.read());
        assertTrue(packed.read());
        assertEquals(plain.version, packed.version);
        assertEquals(plain.frameCount, packed.frameCount);
        assertEquals(plain.getFrameSize().width, packed.getFrameSize().width);
        assertEquals(plain.getFrameSize().height, packed.getFrameSize().height);
        // The same compressed movie must fail to read when the third constructor argument is
        // false.
        assertFalse(new HeaderReader(StartupCheckTest.movie('C'), true, false).read());
    }

    /** 8 bytes, "PWS" movie header, tag 520 (ABC 46.16, offset table, symbols), End. */
    static byte[] pws(int tableId) {
        // Eight zero bytes come before the 13-byte header, so the tag list starts at offset 21,
        // where the tests place the SwfInput. tagLength is 37: 4 for the ABC version, six 4-byte
        // fields and 9 symbol bytes.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(new byte[8], 0, 8);
        b.write(new byte[] { 'P', 'W', 'S', 8, 0, 0, 0, 0, 0, 0, 12, 1, 0 }, 0, 13);
        // A count of 1, the id 7 and the zero-terminated name "hero", all little-endian; the
        // lookup test reads this back as getId("hero") == 7.
        byte[] symbols = { 1, 0, 7, 0, 'h', 'e', 'r', 'o', 0 };
        int tagLength = 4 + 4 + 16 + 4 + symbols.length;
        // Code 520 shifted left by 6, with all six low bits set, marks a long tag header, so a
        // 4-byte length follows.
        le(b, 520 << 6 | 0x3F, 2);
        le(b, tagLength, 4);
        le(b, 16, 2);
        le(b, 46, 2);
        le(b, 16, 4);
        le(b, 999, 4);
        le(b, 50, 4);
        le(b, tableId, 4);
        le(b, 0, 4);
        le(b, 0, 4);
        b.write(symbols, 0, symbols.length);
        le(b, 0, 2);
        return b.toByteArray();
    }

    /**
     * Writes the low n bytes of v, least significant first; ByteArrayOutputStream.write keeps only
     * the low 8 bits of each shifted value.
     */
    static void le(ByteArrayOutputStream b, int v, int n) {
        for (int i = 0; i < n; i++) {
            b.write(v >> (8 * i));
        }
    }

    @Test
    public void pwsSymbolTableFoundThroughOffsetTable() {
        // A table offset of 92 (100 - 8) lets parse find the symbol table, while an offset of 5
        // makes parse return null.
        byte[] data = pws(100 - 8);
        SymbolTable t = new SwfFormat(data).parse(new SwfInput(data, 21, 100));
        assertEquals(7, t.getId("hero"));
        data = pws(5);
        assertNull(new SwfFormat(data).parse(new SwfInput(data, 21, 100)));
    }

    @Test
    public void checksums() {
        byte[] w = "Wikipedia".getBytes();
        // Adler-32 starting from 1 gives 0x11E60398 for "Wikipedia".
        assertEquals(0x11E60398L, Adler32Checksum.updateAdler32(1L, w, 0, w.length));
        long crc = -1L;
        // A bitwise reflected reference CRC that starts at all ones. Crc64 must match it, and the
        // empty string giving -1 shows that no final inversion is applied.
        for (int i = 0; i < "Wikipedia".length(); i++) {
            crc ^= "Wikipedia".charAt(i);
            for (int k = 0; k < 8; k++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x95AC9329AC4BC9B5L : crc >>> 1;
            }
        }
        assertEquals(crc, new Crc64().checksum("Wikipedia"));
        assertEquals(-1L, new Crc64().checksum(""));
        // readInt takes the first byte as the most significant, so 1, 2, 3, 4 reads as 0x01020304.
        assertEquals(0x01020304, BigEndianBytes.readInt(new byte[] { 1, 2, 3, 4 }, 0));
    }
}
