/*
 * Wraps an XmlNode and forwards the buffer, whitespace setting, name, text and attribute calls to
 * it unchanged. getChildren instead returns the delegate's children re-wrapped, so a walk down the
 * tree keeps meeting decorators. The wrapped list is built on the first call and kept in
 * cachedChildren.
 */
package prirono.xml;

import prirono.io.CharBuffer;
import prirono.collections.EntryIterator;
import prirono.collections.IndexedCollection;
import prirono.collections.KeyIterator;
import prirono.collections.ObjectMap;
import prirono.collections.RingList;

/** A node decorator that lazily wraps its element children in further decorators. */ 
public final class DelegatingNode extends XmlNode {

	@Override
	public IndexedCollection getChildren() {
		// The list is built only once, so children added to the delegate after the first call do
		// not appear in the cached list.
		if (cachedChildren == null) {
			IndexedCollection children = delegate.getChildren();
			RingList ci = new RingList(children.size());
			for (KeyIterator i = children.iterator(); i.hasNext();)
				ci.accepts(wrap((XmlNode) i.nextKey()));
			cachedChildren = ci;
		}
		return cachedChildren;
	}

	private RingList cachedChildren;

	@Override
	public CharBuffer getBuffer() {
		return delegate.getBuffer();
	}

	@Override
	public void skipWhitespace(boolean skip) {
		delegate.skipWhitespace(skip);
	}

	static XmlNode wrap(XmlNode n) {
		// TextNode extends XmlElement, so text children are wrapped too; other node kinds are
		// returned as they are.
		return n instanceof XmlElement ? new DelegatingNode(n) : n;
	}

	private XmlNode delegate;

	DelegatingNode(XmlNode delegate) {
		super();
		this.delegate = delegate;
	}

	@Override
	public EntryIterator getAttributeIndex() {
		return delegate.getAttributeIndex();
	}

	@Override
	public String getName2() {
		return delegate.getName2();
	}

	@Override
	public String getText() {
		return delegate.getText();
	}

	@Override
	public boolean hasAttribute(String name) {
		return delegate.hasAttribute(name);
	}

	@Override
	public String getAttribute(String name, String def) {
		return delegate.getAttribute(name, def);
	}

	@Override
	public ObjectMap getAttributes() {
		return delegate.getAttributes();
	}

}
