/*
 * Checks shape, bitmap, button and JPEG parsing from hand-built SWF tag bodies. It also checks the
 * drawing helpers: polygon rendering, the render-job pool, the clip stack and the text range
 * filter. Tag bodies are written with Bits and passed to the parsers as a BitReader whose tagType
 * selects the tag variant. Bitmaps and polygons draw into MicroEmulator images, so device()
 * installs a J2SE device once before the tests run.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.util.Vector;
import java.util.zip.Deflater;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.*;
import org.microemu.device.*;
import org.microemu.device.j2se.*;

public class DrawingTest {
    @BeforeClass
    public static void device() {
        // Image.createImage and getRGB need a device registered in DeviceFactory. This context
        // supplies the J2SE display, font manager and input method with no display component, and
        // it loads resources from the test class path.
        final InputMethod im = new J2SEInputMethod();
        final FontManager fm = new J2SEFontManager();
        J2SEDevice d = new J2SEDevice();
        d.init(new EmulatorContext() {
            DeviceDisplay dd = new J2SEDeviceDisplay(this);
            public DisplayComponent getDisplayComponent() { return null; }
            public InputMethod getDeviceInputMethod() { return im; }
            public DeviceDisplay getDeviceDisplay() { return dd; }
            public FontManager getDeviceFontManager() { return fm; }
            public java.io.InputStream getResourceAsStream(String n) { return DrawingTest.class.getResourceAsStream(n); }
            public boolean platformRequest(String u) { return false; }
        });
        DeviceFactory.setDevice(d);
    }

    /** SWF record writer (bits MSB first, little-endian shorts). */
    static class Bits {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        /**
         * acc holds the bits of the byte being built and n counts them (0..7); the byte is written
         * as soon as n reaches 8.
         */
        int acc, n;
        Bits bits(int v, int count) {
            for (int i = count - 1; i >= 0; i--) {
                // Bits are taken from bit count-1 down to 0, so a negative value keeps its
                // two's-complement low bits: -1 written in 2 bits becomes 11.
                acc = acc << 1 | (v >> i & 1);
                if (++n == 8) { out.write(acc); acc = n = 0; }
            }
            return this;
        }
        /**
         * Pads the current byte with zero bits. Every byte-sized write aligns first, because
         * whole-byte SWF fields start on a byte boundary.
         */
        Bits align() { while (n != 0) bits(0, 1); return this; }
        Bits u8(int v) { align(); out.write(v); return this; }
        Bits u16(int v) { return u8(v & 0xff).u8(v >> 8); }
        /**
         * Writes red, green and blue from bits 23..0 of c, then alpha from the top byte only when
         * a is true, since DefineShape3 colours carry alpha and DefineShape colours do not.
         */
        Bits rgb(int c, boolean a) { u8(c >> 16 & 0xff).u8(c >> 8 & 0xff).u8(c & 0xff); return a ? u8(c >>> 24) : this; }
        /**
         * Aligning flushes the last partial byte before the bytes are copied; tagType then tells
         * the parser which tag variant it is reading.
         */
        BitReader reader(int tag) { align(); byte[] b = out.toByteArray(); BitReader r = new BitReader(b, 0, b.length); r.tagType = tag; return r; }
    }

    private static Bits shapeTag(boolean a) {
        // The leading u16(7) is the shape id, which parse returns.
        Bits b = new Bits().u16(7);
        b.bits(10, 5).bits(0, 10).bits(400, 10).bits(0, 10).bits(200, 10);        // RECT 0..400 x 0..200
        b.u8(3);                                                                   // three fill styles
        b.u8(0).rgb(0x80112233, a);                                                // solid
        // The gradient MATRIX has no scale, no rotate and 2-bit translate fields holding 1 and -1,
        // which the test reads back as tx 1 and ty -1.
        b.u8(0x10).bits(0, 1).bits(0, 1).bits(2, 5).bits(1, 2).bits(-1, 2);        // linear gradient, MATRIX
        b.u8(0x02).u8(0).rgb(0xff000000, a).u8(255).rgb(0xffffffff, a);           // two stops
        // Bitmap fill 0x41 refers to character 9, which each test defines beforehand, and uses an
        // empty MATRIX.
        b.u8(0x41).u16(9).bits(0, 1).bits(0, 1).bits(0, 5);                        // bitmap fill of char 9
        b.u8(2).u16(20).rgb(0xff0000ff, a).u16(35).rgb(0x7f00ff00, a);            // two line styles
        return b;
    }

    @Test
    public void shapeStyleTablesReadAndBoundsGrowByWidestLine() {
        // Character 9 is a FrameTag whose createTag returns picture, so the bitmap fill must
        // resolve to that same Target object.
        CharacterDictionary dict = new CharacterDictionary(null);
        final Target picture = new Target(null);
        FrameTag bitmap = new FrameTag() { public Target createTag() { return picture; } };
        dict.define(9, bitmap);
        Loader shape = new Loader();
        // Tag type 32 makes rgb include alpha, so the colours keep their 0x80 and 0x7f alpha
        // bytes.
        assertEquals(7, shape.parse(shapeTag(true).reader(32), dict));
        assertEquals(3, shape.fillStyles.count);
        assertEquals(0, shape.fillStyles.getEntry(1).type);
        assertEquals(0x80112233, shape.fillStyles.getEntry(1).numericValue);
        assertEquals(16, shape.fillStyles.getEntry(2).type);
        assertEquals(1, shape.fillStyles.getEntry(2).bounds.tx);
        assertEquals(-1, shape.fillStyles.getEntry(2).bounds.ty);
        RecordState fill = shape.fillStyles.getEntry(3);
        assertTrue(fill.isTargetType());
        assertSame(picture, fill.targetRef);
        assertEquals(2, shape.lineStyles.count);
        assertEquals(35, shape.lineStyles.getEntry(2).size);
        assertEquals(0x7f00ff00, shape.lineStyles.getEntry(2).color);
        // widest line 35 + 10 = 45 twips, snapped up to a whole pixel: 60
        Rect b = shape.displayItem.getBounds();
        // The RECT right edge of 400 plus the 60-twip allowance gives 460, and the bottom of 200
        // plus 60 gives 260.
        assertEquals(460, b.right);
        assertEquals(260, b.bottom);
    }

    @Test
    public void defineShapeColoursAreOpaqueRgb() {
        CharacterDictionary dict = new CharacterDictionary(null);
        dict.define(9, new FrameTag() { public Target createTag() { return null; } });
        Loader shape = new Loader();
        // Tag type 2 writes and reads colours without alpha, so the parser must supply an 0xff
        // alpha: 0x80112233 comes back as 0xff112233.
        shape.parse(shapeTag(false).reader(2), dict);
        assertEquals(0xff112233, shape.fillStyles.getEntry(1).numericValue);
        assertEquals(0xff00ff00, shape.lineStyles.getEntry(2).color);
    }

    @Test
    public void polygonFillsAndOutlinesOnImageGraphics() {
        Image img = Image.createImage(20, 20);
        ColorTable.setColor(1, 0xffff0000);
        ColorTable.setColor(2, 0xff0000ff);
        // Each point packs x into the high 32 bits and y into the low 32 bits, giving the right
        // triangle (2,2), (14,2), (2,14).
        long[] pts = { 2L << 32 | 2, 14L << 32 | 2, 2L << 32 | 14 };
        // The triangle fills with colour index 1 (red) and outlines with index 2 (blue), both set
        // just above through the static ColorTable.setColor.
        PolygonShape tri = new PolygonShape(pts, 1, 2, true);
        // This moves x by 3 at unit scale, so the triangle covers (5,2), (17,2), (5,14). Pixel
        // (15,12) then lies beyond the hypotenuse x + y = 19.
        Transform move = new Transform(3, 0, Constants.UNIT, Constants.UNIT);
        tri.draw(img.getGraphics(), new Rect(0, 0, 20, 20), move, new ColorTable());
        assertEquals(0xffff0000, pixel(img, 8, 5));      // inside
        assertEquals(0xffffffff, pixel(img, 15, 12));    // outside, past the hypotenuse
        assertEquals(0xff0000ff, pixel(img, 5, 8));      // left edge at x = 2 + 3
        // A transform whose third argument is zero must make the shape report itself as not
        // visible.
        assertFalse(tri.isVisible(new Transform(0, 0, 0, Constants.UNIT)));
    }

    private static int pixel(Image img, int x, int y) {
        int[] p = new int[1];
        // Reads a single pixel as ARGB through Image.getRGB.
        img.getRGB(p, 0, 1, x, y, 1, 1);
        return p[0];
    }

    private static byte[] deflate(byte[] raw) {
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        // Assumes the compressed output fits in raw.length + 64 bytes; copyOf then trims the
        // buffer to the byte count that deflate returned.
        byte[] buf = new byte[raw.length + 64];
        return java.util.Arrays.copyOf(buf, d.deflate(buf));
    }

    @Test
    public void paletteArgbAndPngBitmapsDecode() throws Exception {
        ImageData pal = new ImageData();
        pal.format = 1;
        // With colorCount 2 the palette takes 6 bytes of 3-byte RGB entries. Width 3 pads each row
        // to 4 bytes, so row 0 is 0,1,1 plus the pad 9, and row 1 is 1,0,7 plus its pad.
        pal.colorCount = 2;
        pal.width = 3;
        pal.height = 2;
        // palette red, green; rows padded to 4 bytes; index 7 is past the palette
        pal.data = deflate(new byte[] { (byte) 255, 0, 0, 0, (byte) 255, 0, 0, 1, 1, 9, 1, 0, 7, 9 });
        pal.length = pal.data.length;
        Image img = ImageDecoder.decodeImage(pal);
        assertEquals(3, img.getWidth());
        assertEquals(0xffff0000, pixel(img, 0, 0));
        assertEquals(0xff00ff00, pixel(img, 2, 0));
        // Pixel (0,1) is index 1 from the second row, which holds only if the decoder skipped row
        // 0's pad byte.
        assertEquals(0xff00ff00, pixel(img, 0, 1));

        ImageData argb = new ImageData();
        argb.format = 5;
        // Format 5 data holds 4 bytes per pixel in A, R, G, B order, so 255,200,100,50 decodes to
        // 0xffc86432.
        argb.flags = 8;
        argb.width = 2;
        argb.height = 1;
        argb.data = deflate(new byte[] { (byte) 255, 1, 2, 3, (byte) 255, (byte) 200, 100, 50 });
        argb.length = argb.data.length;
        img = ImageDecoder.decodeImage(argb);
        assertEquals(0xff010203, pixel(img, 0, 0));
        assertEquals(0xffc86432, pixel(img, 1, 0));

        // Type 2 is BufferedImage.TYPE_INT_ARGB; pixel (0,0) stays transparent and pixel (1,0) is
        // green.
        java.awt.image.BufferedImage bi = new java.awt.image.BufferedImage(2, 1, 2);
        bi.setRGB(1, 0, 0xff00ff00);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Three leading filler bytes check that decodeImage starts at offset and reads length
        // bytes, not from byte 0.
        png.write(new byte[3]);
        javax.imageio.ImageIO.write(bi, "png", png);
        ImageData enc = new ImageData();
        enc.flags = 16;
        enc.data = png.toByteArray();
        enc.offset = 3;
        enc.length = enc.data.length - 3;
        assertEquals(0xff00ff00, pixel(ImageDecoder.decodeImage(enc), 1, 0));
    }

    @Test
    public void losslessTagGivesAPaletteBitmapCharacter() {
        Bits t = new Bits().u16(5).u8(3).u16(2).u16(1).u8(1);       // id 5, format 3, 2x1, two colours
        // After the 1-byte colour count come the deflated palette (red and blue as RGB) and one
        // row of indices 0 and 1, padded to 4 bytes.
        byte[] z = deflate(new byte[] { (byte) 255, 0, 0, 0, 0, (byte) 255, 0, 1, 0, 0 });
        for (int i = 0; i < z.length; i++) t.u8(z[i] & 0xff);
        // Tag type 20 selects the lossless bitmap form; BitmapCharacter is also given the raw body
        // bytes.
        BitReader r = t.reader(20);
        byte[] body = t.out.toByteArray();
        BitmapCharacter bitmap = new BitmapCharacter(body, body.length);
        CharacterDictionary dict = new CharacterDictionary(null);
        assertEquals(5, bitmap.parse(r, dict));
        assertEquals(0xffff0000, pixel(bitmap.image, 0, 0));
        assertEquals(0xff0000ff, pixel(bitmap.image, 1, 0));
        // Two pixels at 20 twips each give a right edge of 40.
        assertEquals(40, bitmap.bounds.right);
        // The character stored under id 5 must hand out the very same image object.
        assertSame(bitmap.image, ((FrameTag) dict.lookup(5, true)).createTag().image);
    }

    @Test
    public void buttonRecordsSkipColourTransformsAndDrawByState() {
        // Each character records its id when it is written, so drawn shows which children dispatch
        // drew and in what order; child 1 is 100 wide and child 2 is 200 wide.
        final Vector drawn = new Vector();
        CharacterDictionary dict = new CharacterDictionary(null);
        for (int id = 1; id <= 2; id++) {
            CharacterDefinition c = new CharacterDefinition() {
                public void writeTo(RenderContext out) { drawn.addElement(new Integer(id)); }
            };
            c.bounds.setBounds(0, 0, 100 * id, 50);
            dict.define(id, c);
            c.id = id;
        }
        // Button id 8, a flags byte of 0 and an action offset of 0 come before the records.
        Bits b = new Bits().u16(8).u8(0).u16(0);
        b.u8(0x09).u16(1).u16(1).bits(0, 7);                          // up + hit: identity MATRIX
        // Tag 34 records carry a colour transform after the MATRIX. Here it has the add and mult
        // flags set, 4-bit fields and eight zero terms in 32 bits, so the parser must read past
        // all of it.
        b.align().bits(3, 2).bits(4, 4).bits(0, 32);                  // add and mult terms, 4 bits each
        b.u8(0x02).u16(2).u16(2).bits(0, 7).u8(0);                    // over
        // This zero ends the record list; the zero byte just before it is the over record's colour
        // transform with no terms.
        b.u8(0);
        ButtonHandler button = new ButtonHandler();
        assertEquals(8, button.parse(b.reader(34), dict));
        // The bounds come from the hit child (id 1, 100 wide), not from the wider over child.
        assertEquals("the hit child's bounds", 100, button.bounds.right);
        // State 2 draws only the over child and state 1 only the up child, matching the record
        // flag bits 0x02 and 0x01.
        button.dispatch(new RenderContext(), 2);
        button.dispatch(new RenderContext(), 1);
        assertEquals("[2, 1]", drawn.toString());
    }

    @Test
    public void jpegSizeFromSof0() {
        // SOI, then an APP0 segment of length 4, then SOF0 of length 11 with precision 8, height
        // 0x0078 = 120 and width 0x0140 = 320, then EOI. Reaching SOF0 requires skipping APP0 by
        // its length.
        byte[] jpg = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 4, 0, 0,
            (byte) 0xFF, (byte) 0xC0, 0, 11, 8, 0, 120, 1, 64, 1, 1, 0x11, 0, (byte) 0xFF, (byte) 0xD9 };
        JpegSize size = new JpegSize(jpg, 0);
        assertEquals(320, size.width);
        assertEquals(120, size.height);
    }

    @Test
    public void renderJobsArePooledAndClipToTheirBounds() {
        final Rect[] seen = new Rect[1];
        Drawable d = new Drawable() {
            public void draw(Graphics g, Rect clip, Transform t, ColorTable c) { seen[0] = new Rect(clip); }
            public boolean isVisible(Transform t) { return true; }
        };
        // With room for one pooled job, recycling a and then b keeps a and drops b. The next
        // obtain returns a, and the one after builds a new job; the pool size is static and stays
        // set after this test.
        RenderConfig.jobPoolSize = 1;
        RenderJob a = RenderJob.obtain(d, new Transform(10, 0, Constants.UNIT, Constants.UNIT), new Rect(0, 0, 5, 5), null, 0, true);
        RenderJob b = RenderJob.obtain(d, new Transform(), new Rect(0, 0, 5, 5), null, 0, true);
        a.recycle();
        b.recycle();    // pool full: dropped
        assertSame(a, RenderJob.obtain(d, new Transform(), new Rect(), null, 0, true));
        assertNotSame(b, RenderJob.obtain(d, new Transform(), new Rect(), null, 0, true));
        RenderJob c = RenderJob.obtain(d, new Transform(10, 0, Constants.UNIT, Constants.UNIT), new Rect(0, 0, 5, 5), null, 0, true);
        // Job c's bounds of 0..5 shifted by 10 become 10..15 by 0..5. Intersecting them with the
        // clip 12..100 gives the 12..15 by 0..5 rectangle that the drawable sees.
        c.draw(null, new Rect(12, 0, 100, 100));
        assertEquals(12, seen[0].x);
        assertEquals(15, seen[0].right);
        assertEquals(5, seen[0].bottom);
    }

    @Test
    public void clipStackShrinksAndPops() {
        MatrixStack s = new MatrixStack();
        s.setBase(new Rect(0, 0, 100, 100));
        // Each push intersects with the current top: (30,30,80,80) inside (10,10,50,50) leaves
        // (30,30,50,50).
        s.push(new Rect(10, 10, 50, 50));
        s.push(new Rect(30, 30, 80, 80));
        assertEquals(30, s.peek().x);
        assertEquals(50, s.peek().right);
        s.pop();
        assertEquals(10, s.peek().x);
        s.pop();
        // A pop when only the base is left keeps the base, so peek still reaches 100 on the right.
        s.pop();
        assertEquals(100, s.peek().right);
        // clear drops the base as well, so peek returns an empty clip.
        s.clear();
        assertTrue(s.peek().isEmpty());
    }

    @Test
    public void rangeFilterPassesOnlyElementsMeetingTheRange() {
        final int[] calls = new int[1];
        Filter sink = new Filter() {
            public boolean accept(TextElement e, int action) { calls[0]++; return false; }
        };
        // The filter keeps a running character offset over the elements it sees and forwards an
        // element to sink only when its span meets [5,10). A missed element returns true without
        // calling sink; a met one returns sink's answer.
        RangeFilter f = new RangeFilter(5, 10, sink);
        assertTrue(f.accept(new CharElement("abc"), 2));    // [0,3) misses
        assertEquals(0, calls[0]);
        assertFalse(f.accept(new CharElement("abcd"), 2));  // [3,7) meets
        // With a null element and action 1, the tested span runs from 0 to the current offset 7
        // without moving it, since the next element still starts at 7.
        assertFalse(f.accept(null, 1));                     // span [0,7) meets
        assertFalse(f.accept(new CharElement("xyz"), 2));   // [7,10) meets
        assertTrue(f.accept(new CharElement("q"), 2));      // [10,11) misses
        assertEquals(3, calls[0]);
    }
}
