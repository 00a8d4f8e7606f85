/*
 * Collects parsed nodes into a NodeList and buffers text between elements. Each add, append or
 * build first flushes the buffered text as a TextNode, so text and elements keep document order.
 */
package prirono.xml;

import prirono.io.CharBuffer;
import prirono.io.CharBuilder;
import prirono.collections.NodeList;

public final class NodeBuilder {
	public void append(NodeBuilder nb) {
		this.flush();
		this.nodes.addAllFrom(nb.build());
	}

	final XmlParser owner;
	
	private final NodeList nodes;
	private CharBuffer textType, pendingTextType;
	private final CharBuilder textBuffer;
	
	boolean flushed;

	public NodeBuilder(XmlParser parser) {
		this.owner = parser;
		this.nodes = new NodeList();
		this.textType = null;
		this.pendingTextType = null;
		this.textBuffer = new CharBuilder();
	}

	public void add(XmlElement e) {
		this.flush();
		this.nodes.accepts(e);
	}
	
	public CharBuilder textBufferFor(CharBuffer textType) {
		if (this.textType == null) this.textType = textType;
		return this.textBuffer;
	}

	private void flush() {
		// A type set through textBufferFor takes priority. A type recorded only by appendChar is
		// used only once flushed has become true; otherwise the buffered characters are cleared
		// and no node is made.
		if (this.textType != null) {
			this.nodes.accepts(new TextNode(this.textType, this.textBuffer.toString()));
			this.flushed = true;
		} else if (this.pendingTextType != null && this.flushed) {
			this.nodes.accepts(new TextNode(this.pendingTextType, this.textBuffer.toString()));
		}
		this.textBuffer.clear();
		this.textType = this.pendingTextType = null;
	}

	public void appendChar(char c) {
		this.textBuffer.appendCharRaw(c);
		this.pendingTextType = this.owner.currentTextType;
	}

	public NodeList build() {
		this.flush();
		// Returns the builder's own list, not a copy.
		return this.nodes;
	}
	
}
