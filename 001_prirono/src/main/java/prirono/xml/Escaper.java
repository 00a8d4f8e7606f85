/*
 * Escapes text for XML output into an AbstractTextAppender. escapeAttribute picks the quoting and
 * falls back to escapeInto. copyNodes flattens a mix of elements and root providers into one
 * NodeList.
 */
package prirono.xml;

import prirono.io.AbstractTextAppender;
import prirono.io.CharsetCodec;
import prirono.collections.KeyIterator;
import prirono.collections.NodeList;
import prirono.collections.ObjectMap;
import prirono.collections.RunnableIterable;

public final class Escaper {
	public static final String LINE_SEPARATOR = System.getProperty("line.separator").intern();

	public static AbstractTextAppender escapeInto(AbstractTextAppender buffer, String  string, String badChars, boolean escapeQuotes, ObjectMap entities) {
		if (entities == null) entities = Entities.charsToNames;
		for (int i = 0; i < string.length(); i++) {
			int c = string.codePointAt(i);
			// ASCII below DEL is copied as is unless it is '&', appears in badChars, or is a
			// control character other than CR, LF and tab; anything that fails this test becomes
			// an entity.
			if (c < '\u007f') {
				if (c != '&' && badChars.indexOf((char) c) < 0 && (c >= ' ' || c == '\r' || c == '\n' || c == '\t')) {
					buffer.appendChar((char) c);
					continue;
				}
			} else {
				// A code point above U+FFFF spans a surrogate pair, so the loop also steps over
				// the low half, and such a point never gets a named entity. With escapeQuotes set,
				// every non-ASCII character becomes a numeric reference.
				if (c > '\uffff') i++;
				if (!escapeQuotes && CharsetCodec.isPrintable(c)) {
					buffer.appendCodePoint(c);
					continue;
				}
			}
			buffer.appendChar('&');
			String n = null;
			// The apostrophe never uses a named entity and is always written as &#39;.
			if (c != '\'' && c <= '\uffff') n = (String) entities.get((char) c);
			if (n != null) buffer.appendString(n);
			else {
				buffer.appendChar('#');
				// Values below 1000 are decimal and the rest hex, so 233 gives &#233; and 8364
				// gives &#x20ac;.
				if (c < 1000) buffer.appendInt(c);
				else buffer.appendChar('x').appendString(Integer.toHexString(c));
			}
			buffer.appendChar(';');
		}
		return buffer;
	}

	public static AbstractTextAppender escapeAttribute(AbstractTextAppender buffer, String string, boolean escapeQuotes, ObjectMap entities) {
		// Plain ASCII text without '<', '&' or a newline is written as is inside double quotes, or
		// inside single quotes if it holds a double quote but no apostrophe. Text holding both
		// kinds of quote goes to the escaping path below.
		if (string.indexOf('<') < 0 && string.indexOf('&') < 0 && string.indexOf('\n') < 0
				&& CharsetCodec.isAscii(string))
			if (string.indexOf('"') < 0) return buffer.appendChar('"').appendString(string).appendChar('"');
			else if (string.indexOf('\'') < 0) return buffer.appendChar('\'').appendString(string).appendChar('\'');
		escapeInto(buffer.appendChar('"'), string, "&<\"\n", escapeQuotes, entities).appendChar('"');
		return buffer;
	}
	
	/** 
	 * Creates a Collection containing all nodes.<br>
	 * @throws ClassCastException 
	 */
	public static NodeList copyNodes(RunnableIterable documents) {
		NodeList documents2 = new NodeList();
		for (KeyIterator i = documents.iterator(); i.hasNext();) {
			Object next = i.nextKey();
			if (next instanceof XmlElement) documents2.accepts(next);
			else documents2.accepts(((XmlRootProvider) next).getRootElement());
		}
		return documents2;
	}

}
