package de.obvovan.vap.parser;

import android.util.Xml;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * The host's part: a device parses with its native Expat, which Robolectric lacks; this hands
 * Xml.parse(String, ContentHandler) to the JDK's namespace-aware SAX parser instead.
 */
@Implements(Xml.class)
public class ShadowXml {

	@Implementation
	protected static void parse(String xml, ContentHandler contentHandler) throws SAXException {
		try {
			SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
			// JAXP factories are namespace-unaware by default, and then SAX may pass an empty
			// localName to the handler's startElement.
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(contentHandler);
			reader.parse(new InputSource(new StringReader(xml)));
		} catch (SAXException e) {
			// The handler's own SAXException reaches the caller unwrapped.
			throw e;
		} catch (Exception e) {
			// Setup and I/O failures are wrapped to fit the signature.
			throw new SAXException(e);
		}
	}
}
