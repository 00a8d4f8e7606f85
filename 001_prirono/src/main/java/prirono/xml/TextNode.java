/*
 * An XmlElement named "<pcdata>" with empty attributes and children, whose getText returns the
 * public text field; a null source gives a null buffer.
 */
package prirono.xml;

import prirono.io.NamedSource;
import prirono.collections.NodeList;
import prirono.collections.ObjectHashMap;

public final class TextNode extends XmlElement {

	public TextNode(NamedSource buffer, String text) {
		super("<pcdata>", new ObjectHashMap(), new NodeList(), buffer == null ? null : buffer.getBuffer());		
		this.text = text;
	}

	@Override
	public String getText() {
		return text;
	}

	public String text;
}
