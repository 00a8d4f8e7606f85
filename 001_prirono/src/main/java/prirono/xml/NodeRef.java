/*
 * Pairs a node with a name as a NamedSource: the buffer comes from the node and the name from
 * XmlNode.locationOf.
 */
package prirono.xml;

import prirono.io.CharBuffer;
import prirono.io.NamedSource;

public class NodeRef implements NamedSource {
	@Override
	public CharBuffer getBuffer() {
		return node.getBuffer();
	}
	final XmlNode node;
	private final String name;
	NodeRef(XmlNode base, String name) {
		super();
		this.node = base;
		this.name = name;
	}
	@Override
	public String getName() {
		return XmlNode.locationOf(node, name);
	}
}
