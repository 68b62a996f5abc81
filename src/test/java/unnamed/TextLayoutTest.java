/*
 * Tests text-field layout from record to pixels. A hand-built DefineEditText record is parsed into
 * a field whose text sink holds per-character formats and paragraph settings. HTML text is split
 * into formatted runs, wrapped text is laid out to a width, and two drawn states are compared to
 * find the area that changed. A class-level setup installs a device whose fonts are all 6 pixels
 * wide and 10 high, so each expected pixel position is built from those numbers. Sizes and bounds
 * are in twips, twenty to a pixel or point, and each test starts from a reset player.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;

public class TextLayoutTest {

    /** Every device font: 6 pixels a character, 10 high. */
    @BeforeClass
    public static void fixedWidthFont() {
        // charsWidth multiplies its fourth argument (the character count) and stringWidth the
        // length of its second, so every width is 6 pixels a character; any other font call
        // answers null.
        final FontManager fonts = (FontManager) Proxy.newProxyInstance(FontManager.class.getClassLoader(),
            new Class[] {FontManager.class}, (p, m, a) -> {
                String n = m.getName();
                if (n.equals("getHeight")) return 10;
                if (n.equals("getBaselinePosition")) return 8;
                if (n.equals("charWidth")) return 6;
                if (n.equals("charsWidth")) return 6 * (Integer) a[3];
                if (n.equals("stringWidth")) return 6 * ((String) a[1]).length();
                return null;
            });
        // The device answers only getFontManager; layout reaches the fixed font through this
        // device.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
            new Class[] {Device.class}, (p, m, a) -> m.getName().equals("getFontManager") ? fonts : null));
    }

    @Before
    public void runtime() {
        // After the reset, a TextFormat constructor is added to the global scope only when it is
        // absent.
        Player.reset();
        ScriptObject g = Player.instance().globalScope;
        if (g.getMember("TextFormat", false) == null) {
            g.setMember("TextFormat", new ConstructorFunction(g, new TextFormat(Player.instance().objectPrototype, null)), 0);
        }
    }

    @Test
    public void editTextRecordGivesFieldValues() {
        // Each expected value comes from readField: size 200 is the 10-point height in twips, and
        // the color bytes 33 66 99 FF are read as RGBA and come back as ARGB 0xFF336699. Align
        // byte 1 gives RIGHT, the margins are 40 and 60, the leading is 20 and the maximum length
        // is 20.
        PimCollection field = readField(false, "Hello world");
        TextSink items = field.items;
        assertEquals("Hello world", items.getText());
        assertEquals("field1", field.name);
        assertTrue(field.hasContent());
        StyleSheet f = items.getFormat(0);
        assertEquals("Arial", f.font);
        assertTrue(f.italic);
        assertFalse(f.bold);
        assertEquals(200, f.size);
        assertEquals(0xFF336699, f.color);
        LayoutContext p = items.getParagraph(0);
        assertEquals(LayoutContext.RIGHT, p.align);
        assertEquals(40, p.leftMargin);
        assertEquals(60, p.rightMargin);
        assertEquals(20, p.leading);
        assertTrue(items.getOptions().wordWrap);
        assertTrue(items.getOptions().border);
        assertEquals(20, ((EditTextInstance) field.createInstance(1)).maxChars);
    }

    @Test
    public void htmlTextSplitsIntoFormattedRuns() {
        // The run text is "bold red\n": indexes 0 to 3 are bold, 4 is the plain space, 5 to 7 are
        // "red" and 8 is the newline that the closing p adds. Size 12 becomes 240 twips (12 × 20).
        // The newline keeps the record's size 200, and the record's left margin survives because p
        // sets only the alignment.
        TextSink items = readField(true,
            "<p align=\"center\"><b>bold</b> <font color=\"#FF0000\" size=\"12\">red</font></p>").items;
        assertEquals("bold red\n", items.getText());
        assertTrue(items.getFormat(0).bold);
        assertTrue(items.getFormat(3).bold);
        assertFalse(items.getFormat(4).bold);
        assertEquals(0xFF336699, items.getFormat(4).color);
        for (int i = 5; i < 8; i++) {
            assertEquals(0xFF0000, items.getFormat(i).color & 0xFFFFFF);
            assertEquals(240, items.getFormat(i).size);
            assertFalse("a tag starts from its parent's format, not its sibling's", items.getFormat(i).bold);
        }
        assertEquals(200, items.getFormat(8).size);
        assertEquals(LayoutContext.CENTER, items.getParagraph(0).align);
        assertEquals(40, items.getParagraph(0).leftMargin);
    }

    @Test
    public void htmlThatDoesNotParseKeepsPlainText() {
        // An unclosed tag makes the parse fail, so the raw markup is kept as text with the
        // record's own format and RIGHT alignment.
        TextSink items = readField(true, "<b>bold").items;
        assertEquals("<b>bold", items.getText());
        assertFalse(items.getFormat(3).bold);
        assertEquals(LayoutContext.RIGHT, items.getParagraph(0).align);
    }

    @Test
    public void textformatValueThatIsNoIntegerIsIgnored() {
        // indent "1.5" is not an integer and is dropped without failing the parse, while leading 3
        // still becomes 60 twips in place of the record's 20.
        TextSink items = readField(true, "<textformat indent=\"1.5\" leading=\"3\">wide</textformat>").items;
        assertEquals("wide", items.getText());
        assertEquals(3 * 20, items.getParagraph(0).leading);
    }

    @Test
    public void whitespaceCollapsesAndBreaksBecomeNewlines() {
        // Whitespace runs collapse to one space, br gives a newline and the closing p another.
        TextSink sink = new TextSink();
        RichTextParser parser = new RichTextParser(sink, new StyleSheet(), new LayoutContext(), new ResourceProvider(), true);
        assertTrue(parser.parse("<p>a \n  b<br/>c</p>"));
        assertEquals("a b\nc\n", sink.getText());
        // the same parser again, after a parse that failed
        assertFalse(parser.parse("<b>d"));
        // Only "d" remains, so each parse replaces the sink's text, and nothing from the failed
        // parse carries over.
        assertTrue(parser.parse("<i>d</i>"));
        assertEquals("d", sink.getText());
    }

    @Test
    public void longRunBreaksToWidthAndCaretLandsAtX() {
        TextSink sink = wrapped("aaaa bbbb cccccccccccc");
        // 64 pixels less a 2 pixel gutter each side leave 60: ten characters.
        assertEquals(3, sink.getLineCount());
        assertEquals(10, sink.getLine(0).end);
        assertEquals(20, sink.getLine(1).end);
        assertEquals(22, sink.getLine(2).end);

        Selection caret = caretAt(sink, 12);
        assertEquals(1, caret.line);
        assertEquals(2 + 12, caret.x);
        assertEquals(2 + 10, caret.y);
        // An index where the line wraps belongs to the start of the next line.
        caret = caretAt(sink, 10);
        assertEquals(1, caret.line);
        assertEquals(2, caret.x);
    }

    @Test
    public void statesDifferingInOneTokenReportItsArea() {
        // Only the token "two" (characters 4 to 6) differs, so the area runs from 2 + 4 × 6 to 2 +
        // 7 × 6 across one 10-pixel line.
        Rect dirty = drawn("one two", null).diff(drawn("one tww", null));
        assertRect(2 + 24, 2, 2 + 42, 12, dirty);
        assertTrue(drawn("one two", null).diff(drawn("one two", null)).isEmpty());
        Highlight h = new Highlight();
        h.active = true;
        h.start = 5;
        h.end = 7;
        // Highlighting characters 5 to 7 dirties the same rectangle that starts at character 4, so
        // a change is reported over the whole token that contains it.
        dirty = drawn("one two", h).diff(drawn("one two", null));
        assertRect(2 + 24, 2, 2 + 42, 12, dirty);
    }

    private static TextSink wrapped(String text) {
        TextSink sink = new TextSink();
        ResourceProvider options = new ResourceProvider();
        options.setWordWrap(true);
        sink.setText(text, new StyleSheet(), new LayoutContext(), options);
        // The bounds are 64 × 60 pixels in twips, and the identity transform maps them straight to
        // pixels.
        sink.layout(new Rect(0, 0, 64 * 20, 60 * 20), new Transform());
        return sink;
    }

    private static Selection caretAt(TextSink sink, int index) {
        sink.selection = new Selection();
        // draw places a selection left in state 1 and moves it to state 3; caretAt asserts that
        // before reading line, x and y.
        sink.selection.state = 1;
        sink.selection.index = index;
        sink.draw(new DisplayState(0), new Rect(0, 0, 64 * 20, 60 * 20), 0, 0, new Transform(), null);
        assertEquals(3, sink.selection.state);
        return sink.selection;
    }

    private static DisplayState drawn(String text, Highlight highlight) {
        TextSink sink = wrapped(text);
        sink.highlight = highlight;
        DisplayState state = new DisplayState(0);
        sink.draw(state, new Rect(0, 0, 64 * 20, 60 * 20), 0, 0, new Transform(), null);
        return state;
    }

    /** A DefineEditText body, read the way the player reads it, with italic font "Arial" as id 1. */
    private static PimCollection readField(boolean html, String text) {
        // The font record is read first so that font id 1 in the field resolves through the same
        // dictionary.
        CharacterDictionary dictionary = new CharacterDictionary(null);
        byte[] font = {1, 0, 2, 0, 5, 'A', 'r', 'i', 'a', 'l'};
        new FontDefinition().parse(new BitReader(font, 0, font.length), dictionary);

        StringBuffer bits = new StringBuffer();
        // A 5-bit count of 13 bits per value opens the bounds rectangle. Its widest value, 1280
        // (64 pixels in twips), needs 11 magnitude bits plus a sign. The 57 bits are then padded
        // to a whole byte.
        bits(bits, 13, 5);
        bits(bits, 0, 13);
        bits(bits, 64 * 20, 13);
        bits(bits, 0, 13);
        bits(bits, 40 * 20, 13);
        while (bits.length() % 8 != 0) bits.append('0');
        // HasText WordWrap Multiline, HasTextColor HasMaxLength HasFont; HasLayout, Border, HTML.
        bits.append("11100111").append("00101").append(html ? "010" : "000");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The record begins with character id 2, followed by the bounds bytes and then the two
        // flag bytes.
        short16(out, 2);
        // Each group of eight characters is parsed as one byte, most significant bit first.
        for (int i = 0; i < bits.length(); i += 8) out.write(Integer.parseInt(bits.substring(i, i + 8), 2));
        short16(out, 1);
        short16(out, 200);
        // Text color in RGBA byte order, then maximum length 20 and alignment 1.
        out.write(0x33); out.write(0x66); out.write(0x99); out.write(0xFF);
        short16(out, 20);
        out.write(1);
        // Left margin 40, right margin 60, indent 0 and leading 20, each a little-endian 16-bit
        // value.
        short16(out, 40); short16(out, 60); short16(out, 0); short16(out, 20);
        // The variable name and the initial text are each written null-terminated.
        byte[] name = "field1\0".getBytes();
        out.write(name, 0, name.length);
        byte[] t = (text + "\0").getBytes();
        out.write(t, 0, t.length);

        byte[] data = out.toByteArray();
        PimCollection field = new PimCollection();
        field.parse(new BitReader(data, 0, data.length), dictionary);
        return field;
    }

    private static void assertRect(int x, int y, int right, int bottom, Rect r) {
        // Joining all four edges into one string lets a failure show the whole rectangle at once.
        assertEquals(x + "," + y + "," + right + "," + bottom, r.x + "," + r.y + "," + r.right + "," + r.bottom);
    }

    private static void bits(StringBuffer b, int value, int n) {
        // Writes the n low bits of value, most significant first, as '0' and '1' characters.
        for (int i = n - 1; i >= 0; i--) b.append((value >> i & 1) != 0 ? '1' : '0');
    }

    private static void short16(ByteArrayOutputStream out, int v) {
        // Writes the low 16 bits, low byte first.
        out.write(v & 0xFF);
        out.write(v >> 8 & 0xFF);
    }
}
