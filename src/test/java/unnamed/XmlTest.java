/*
 * Tests the script-side XML object. It checks that parsing then serialising gives back the same
 * text, that malformed input sets status and a later good parse clears it, and that child-list
 * operations keep childNodes, each node's index, parent and sibling links in step. Each test
 * resets the player, and documents are made by calling the global XML function with script
 * arguments.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * XML documents as scripts use them: parse, serialise, status, and the child-list operations.
 */
public class XmlTest {
    /**
     * The declaration, doctype, whitespace-only text between a and b, and an escaped ampersand all
     * have to survive a round trip unchanged.
     */
    static final String DOC = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE a><a x=\"1\"> <b>t&amp;</b><c/></a>";

    /** A script function that records its last call and counts calls. */
    static class Fn extends ScriptObject {
        /**
         * volatile so that a test thread reads what the handler stored from another thread.
         */
        volatile ScriptObject self;
        volatile Arguments args;
        /**
         * A latch of one releases await on the first call; later calls still overwrite self and
         * args.
         */
        final java.util.concurrent.CountDownLatch called = new java.util.concurrent.CountDownLatch(1);

        public Object invoke(ScriptObject thisObj, Arguments a) {
            self = thisObj;
            args = a;
            called.countDown();
            return Values.UNDEFINED;
        }

        /**
         * Fails if no call arrives within five seconds, otherwise returns the first argument of
         * the last recorded call.
         */
        Object await() throws InterruptedException {
            assertTrue("handler not called", called.await(5, java.util.concurrent.TimeUnit.SECONDS));
            return args.get(0);
        }
    }

    static Arguments a(Object... values) {
        // The argument count is always the full array length.
        return new Arguments(values, values.length);
    }

    static ScriptObject xml(Object... args) {
        return (ScriptObject) Player.instance().globalScope.callMethod("XML", a(args));
    }

    static Object get(Object obj, String name) {
        return ((ScriptObject) obj).getMember(name);
    }

    @Before
    public void freshRuntime() {
        Player.reset();
    }

    @Test
    public void parseAndSerialiseGiveTheSameText() {
        ScriptObject doc = xml(DOC);
        assertEquals(DOC, Values.toStringValue(doc));
        assertEquals(XmlLoader.ZERO, get(doc, "status"));
        assertEquals("<!DOCTYPE a>", get(doc, "docTypeDecl"));
        Object a = get(doc, "firstChild");
        assertEquals("a", get(a, "nodeName"));
        assertEquals("1", get(get(a, "attributes"), "x"));
        // The first child of a is the whitespace-only " " text, node type 3.
        assertEquals(new Integer(3), get(get(a, "firstChild"), "nodeType"));

        // With ignoreWhite on, reparsing drops the whitespace-only node, so serialising loses that
        // space and b becomes the first child.
        doc.setMember("ignoreWhite", Boolean.TRUE, 0);
        doc.callMethod("parseXML", a(DOC));
        assertEquals(DOC.replace("> <b>", "><b>"), doc.toString());
        assertEquals("b", get(get(get(doc, "firstChild"), "firstChild"), "nodeName"));
    }

    @Test
    public void textBetweenTwoTagsIsOneNode() {
        ScriptObject doc = xml();
        doc.setMember("ignoreWhite", Boolean.TRUE, 0);
        // An entity inside text does not split it: "t&amp;" is a single node "t&", and "&lt; &gt;"
        // stays one node with its inner space, since it is not whitespace-only.
        doc.callMethod("parseXML", a("<a><b>t&amp;</b><s>&lt; &gt;</s></a>"));
        Object b = get(get(doc, "firstChild"), "firstChild");
        assertEquals("t&", get(get(b, "firstChild"), "nodeValue"));
        assertEquals(new Integer(1), get(get(b, "childNodes"), "length"));
        assertEquals("< >", get(get(get(b, "nextSibling"), "firstChild"), "nodeValue"));
    }

    @Test
    public void malformedTextSetsStatusMinus9AndAGoodParseClearsIt() {
        // The closing a does not match the open b, giving status -9.
        ScriptObject doc = xml("<a><b></a>");
        assertEquals(new Integer(-9), get(doc, "status"));
        doc.callMethod("parseXML", a("<a/>"));
        assertEquals(XmlLoader.ZERO, get(doc, "status"));
    }

    @Test
    public void childOperationsKeepChildNodesAndIndexesInStep() {
        ScriptObject doc = xml("<r><a/><b/></r>");
        ScriptObject r = (ScriptObject) get(doc, "firstChild");
        ScriptObject a = (ScriptObject) get(r, "firstChild");
        ScriptObject b = (ScriptObject) get(r, "lastChild");
        ScriptObject c = (ScriptObject) doc.callMethod("createElement", a("c"));
        ScriptObject t = (ScriptObject) doc.callMethod("createTextNode", a("x<y"));

        // Moving a node that already has a parent (b into c, then back into r) must unlink it from
        // the old list first, as the later checks on both parents show.
        r.callMethod("insertBefore", a(c, b));
        assertChildren(r, "<r><a/><c/><b/></r>", a, c, b);
        assertSame(r, get(c, "parentNode"));

        a.callMethod("removeNode", Arguments.EMPTY);
        assertChildren(r, "<r><c/><b/></r>", c, b);
        assertSame(Values.NULL, get(a, "parentNode"));

        r.callMethod("appendChild", a(t));
        c.callMethod("appendChild", a(b)); // moves b from r into c
        assertChildren(r, "<r><c><b/></c>x&lt;y</r>", c, t);
        assertChildren(c, "<c><b/></c>", b);

        ScriptObject copy = (ScriptObject) r.callMethod("cloneNode", a(Boolean.TRUE));
        assertEquals(r.toString(), copy.toString());
        ScriptObject copyOfC = (ScriptObject) get(copy, "firstChild");
        assertNotSame(c, copyOfC);
        assertChildren(copy, r.toString(), copyOfC, (ScriptObject) get(copy, "lastChild"));
        // A shallow clone copies the element without its children.
        assertEquals("<r/>", ((ScriptObject) r.callMethod("cloneNode", a(Boolean.FALSE))).toString());

        r.callMethod("insertBefore", a(b, c)); // moves b from c into r
        assertChildren(r, "<r><b/><c/>x&lt;y</r>", b, c, t);
        assertEquals("<c/>", c.toString());
    }

    /** childNodes holds exactly the given nodes, each knowing its slot and its siblings. */
    private static void assertChildren(ScriptObject parent, String text, ScriptObject... nodes) {
        // Checks serialisation, list length, and for each slot i the same node, its stored index,
        // its parent and its neighbours, with NULL before the first node and after the last.
        assertEquals(text, parent.toString());
        ScriptObject list = (ScriptObject) get(parent, "childNodes");
        assertEquals(new Integer(nodes.length), get(list, "length"));
        for (int i = 0; i < nodes.length; i++) {
            assertSame(nodes[i], get(list, String.valueOf(i)));
            assertEquals(i, ((DomNode) nodes[i]).index);
            assertSame(parent, get(nodes[i], "parentNode"));
            assertSame(i > 0 ? nodes[i - 1] : Values.NULL, get(nodes[i], "previousSibling"));
            assertSame(i + 1 < nodes.length ? nodes[i + 1] : Values.NULL, get(nodes[i], "nextSibling"));
        }
    }
}
