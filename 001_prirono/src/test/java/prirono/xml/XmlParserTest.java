/*
 * Parses XML that uses an internal DTD entity, character entities and both quote styles, writes it
 * back, and checks that the text parses to an equal tree and serializes the same again. The other
 * tests cover a DOCTYPE that names only the root, switching the decoder to the charset the
 * declaration names, and a CodecException for tags that don't match.
 */
package prirono.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import prirono.io.AutoDetectDecoder;
import prirono.io.CharBuffer;
import prirono.io.CodecException;
import prirono.io.OctoBuffer;

public class XmlParserTest {
    @Test
    public void readsAndWritesADocumentWithEntitiesAndAttributes() throws CodecException {
        XmlElement root = XmlParser.parseString("<?xml version=\"1.0\"?>\n"
                + "<!DOCTYPE e [<!ENTITY who \"world\">]>\n"
                + "<e id=\"s1\" note=\"a &amp; b &lt;c&gt;\"><msg lang='en'>hello &who;</msg><empty/></e>");

        assertEquals("e", root.getName2());
        assertEquals("a & b <c>", root.getAttribute("note", null));
        XmlElement msg = root.findChildElement("msg", null);
        assertEquals("en", msg.getAttribute("lang", null));
        // &who; expands to the value the internal DTD gives it.
        assertEquals("hello world", msg.getOnlyChild().getText());
        assertTrue(root.hasChild("empty"));

        String written = root.toXmlText();
        // The writer escapes & and < in attribute values but leaves > as it is.
        assertTrue(written, written.contains("\"a &amp; b &lt;c>\""));
        XmlElement again = XmlParser.parseString(written);
        // compare returns 0 when the reparsed tree equals the original.
        assertEquals(0, XmlNode.NO_OP_ATTRIBUTE_SOURCE.compare(root, again));
        // The second write is identical, so the output is stable after one round trip.
        assertEquals(written, again.toXmlText());
    }

    @Test
    public void readsADocumentWhoseDoctypeNamesOnlyTheRoot() throws CodecException {
        XmlElement root = XmlParser.parseString("<!DOCTYPE e>\n<e><msg>hello</msg></e>");
        assertEquals("hello", root.findChildElement("msg", null).getOnlyChild().getText());
    }

    @Test
    public void switchesToTheCharsetThatTheDeclarationNames() throws Exception {
        byte[] latin1 = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><e t=\"\u00e9t\u00e9\"/>".getBytes("ISO-8859-1");
        // The bytes are single-byte Latin-1, so é only decodes correctly if the decoder switches
        // to the charset that the declaration names.
        XmlElement e = XmlParser.parse(new CharBuffer("latin1"), new AutoDetectDecoder(new OctoBuffer(latin1)));
        assertEquals("\u00e9t\u00e9", e.getAttribute("t", null));
    }

    @Test(expected = CodecException.class)
    public void reportsAMalformedDocument() throws CodecException {
        // msg is never closed before </e>.
        XmlParser.parseString("<e><msg></e>");
    }
}
