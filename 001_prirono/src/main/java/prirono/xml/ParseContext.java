/*
 * Mutable holder of attributes, children, text and a Placeholder; only the attribute map reference
 * is final.
 */
package prirono.xml;

import prirono.collections.NodeList;
import prirono.collections.ObjectHashMap;

public final class ParseContext {
	public final ObjectHashMap attributes = new ObjectHashMap();
	public NodeList children = new NodeList();
	public String text = null;
	public Placeholder placeholder = null;
}
