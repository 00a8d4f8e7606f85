/*
 * Serializes an XmlNode tree to an AbstractTextAppender. writeNode writes any node with non-null
 * text as escaped text only. For other nodes, writeElement emits the start tag and reports whether
 * children and an end tag must follow; writeNode then recurses two spaces deeper, and writeEndTag
 * closes the element. column tracks the output column and cycleGuard holds the elements whose
 * start tags are open.
 */
package prirono.xml;

import prirono.EngineLog;
import prirono.io.AbstractTextAppender;
import prirono.io.CharBuilder;
import prirono.io.CharsetCodec;
import prirono.io.ByteConstants;
import prirono.io.VoidTags;
import prirono.collections.ArrayEntryIterator;
import prirono.collections.Comparisons;
import prirono.collections.EntryIterator;
import prirono.collections.KeyIterator;
import prirono.collections.ObjectMap;
import prirono.collections.ObjectSet;

public final class XmlWriter {
	
	public boolean useVoidElements;
	
	public final ObjectMap entities;
	/**
	 * writeEndTag removes each node again, so only a node nested under itself counts as a cycle,
	 * while repeats as siblings or elsewhere are allowed.
	 */
	private final ObjectSet cycleGuard = new ObjectSet();
	public final AbstractTextAppender out;
	private int column = 0;
	
	public boolean shortEndTags;
	public boolean escapeQuotes;
	public boolean indentNodes;
	public String newline;
	public boolean collapseRuns;
	public boolean noEmptyTags;
	public boolean rawValues;
	public boolean escapeValues;
	public boolean indentClose;
	
	private void writeText(String text, boolean escape) {
		int nlpos = text.lastIndexOf('\n');
		// Both values the constructor can assign are interned, so a platform separator of "\n"
		// passes this identity test and the text is written without splitting.
		if (newline != "\n" && nlpos >= 0) {
			String[] lines = CharsetCodec.split(text, '\n', true);
			for (int i = 0, iEnd = lines.length, sep = 0; i < iEnd; i++, sep = 1) {
				if (sep != 0) this.out.appendString(this.newline);
				if (escape) Escaper.escapeInto(this.out, lines[i], "&<>\r", this.escapeQuotes, this.entities);
				else this.out.appendString(lines[i]);
			}
		} else if (escape) Escaper.escapeInto(this.out, text, "&<>\r", this.escapeQuotes, this.entities);
		else this.out.appendString(text);
		
		if (nlpos >= 0) this.column = text.length() - (nlpos + 1);
		else this.column += text.length();
	}
	
	private boolean writeElement(XmlNode node, int indent) {
		String mn = node.getName2();
		boolean v = mn != "!--";
		
		if (v) {
			this.column+= mn.length() + 1;
			this.out.appendChar('<').appendString(mn);
			EntryIterator e;
			// When escapeValues is set, attribute names are sorted with the null-safe comparator
			// before writing; otherwise getAttributeIndex gives the order.
			if (escapeValues) {
				ObjectMap m = node.getAttributes();
				String[] a = new String[m.size()];
				m.fillArray(a);
				ByteConstants.sort(Comparisons.nullSafeComparator, a);
				e = new ArrayEntryIterator(a, m);
			} else e = node.getAttributeIndex();
			
			// set when the last attribute value was written unescaped
			boolean eBroken = false;
			// lj estimates the line position for wrapping: the first attribute starts at indent,
			// and each later one adds one for its space plus its own length.
			int lj = -1;
			while (e.hasNext()) {
				String k = (String) e.nextKey();
				String v2 = (String) e.currentValue();
				if (lj != -1) lj++;
				else lj = indent;
				CharBuilder buffer2 = new CharBuilder();
				buffer2.appendString(k).appendChar('=');
				if (rawValues && XmlParser.isXmlName(v2)) {
					buffer2.appendString(v2);
					eBroken = true;
				} else {
					Escaper.escapeAttribute(buffer2, v2, this.escapeQuotes, this.entities);
					eBroken = false;
				}
				if (this.indentNodes) {
					lj+= buffer2.length();
					// For example, with indent 2, lj 70 and an attribute of length 15, lj becomes
					// 85, which is over 80 and over 6. The attribute moves to a new line indented
					// six spaces, and lj ends at 21.
					if (lj > 80 && lj > indent + 4) {
						this.out.appendString(this.newline).appendRepeated(' ', 4 + indent);
						lj = 4 + indent;
						column = lj - 1;
						lj+= buffer2.length();
					} else this.out.appendChar(' ');
				} else this.out.appendChar(' ');
				
				this.out.appendTo(buffer2);
				this.column+= buffer2.length();
				this.column++;
			}
			// For a childless element, isVoidTag decides between a self-closing tag and an open
			// one. An unquoted last value gets a space so the slash is not read as part of it.
			if (node.childCount() == 0 && isVoidTag(mn)) {
				if (eBroken) {
					column++;
					this.out.appendChar(' ');
				}			
				this.out.appendString("/>");
				this.column += 2;
				return false;
			}
			// A node already in cycleGuard is being written inside itself, so its tag is closed
			// with the marker and its children are not written again.
			if (!this.cycleGuard.add(node)) {
				EngineLog.logInfo("Recursive XML detected!", 5, "XMLfmt");
				this.out.appendString("/CYCLE/>");
				this.column += "/CYCLE/>".length();
				return false;
			}
			this.out.appendChar('>');
			this.column++;
			return true;
		}
		this.out.appendString("<!--");
		this.column+= 4;
		writeText(node.getAttribute("text", " "), false);
		this.out.appendString("-->");
		this.column+= 3;
		return false;
	}

	
	void writeNode(int indent, XmlNode node) {
		if (writeTextContent(node)) return;
		if (!writeElement(node, indent)) return;
		boolean t; 
		t = false;
		String prev = null;
		int n = 0;
		for (KeyIterator i = node.getChildIterator(); i.hasNext();) {
			XmlNode cn = (XmlNode) i.nextKey();
			// After the third consecutive child with the same name, further children are skipped
			// and counted. For example, five li followed by a p writes three li, then a note of 2
			// more.
			if (this.collapseRuns) {
				if (cn.getName2().equals(prev)) {
					if (++n > 3) continue; 
				} else {
					if (n > 3) {
						n-= 3;
						writeSkipped(2 + indent, prev, n);
					}
					prev = cn.getName2();
					n = 1;
				}
			}
			boolean t2 = cn.getText() != null;
			// t records whether the previous child was text, so a newline and indent come before
			// an element child only when it does not directly follow text.
			if (!t && this.indentNodes && !t2) {
				out.appendString(this.newline);
				if (this.indentClose) out.appendRepeated(' ', indent + 2);
			}
			writeNode(2 + indent, cn);
			t = t2;
		}
		if (this.collapseRuns && n > 3) {
			n-= 3;
			writeSkipped(2 + indent, prev, n);
		}
		if (this.indentNodes && !t) {
			this.out.appendString(this.newline);
			if (this.indentClose) out.appendRepeated(' ', indent);
		}
		writeEndTag(node);
	}

	private void writeSkipped(int indent, String name, int n) {
		this.out.appendString(this.newline).appendRepeated(' ', indent).appendString("...");
		this.out.appendInt(n).appendString(" more nodes with name '");
		this.out.appendString(name).appendString("'...");
	}


	private void writeEndTag(XmlNode node) {
		this.cycleGuard.removeKey(node);
		if (this.shortEndTags) {
			this.out.appendString("</>");
			this.column += 3;
		} else {			
			this.out.appendString("</").appendString(node.getName2()).appendString(">");
			this.column += node.getName2().length() + 3;
		}
	}
	
	public XmlWriter(AbstractTextAppender out) {
		this(out, 0);
	}
	
	public XmlWriter(AbstractTextAppender out, int flags) {
		this.entities = Entities.charsToNames;
		this.out = out;
		// Flag bits: 1 short end tags, 2 no indenting, 4 escape quotes, 8 platform separator, 0x10
		// collapse runs, 0x20 no empty tags, 0x40 raw values, 0x80 unsorted attributes, 0x100 no
		// closing indent.
		this.shortEndTags = (flags & 1) != 0;
		this.escapeQuotes = (flags & 4) != 0;
		this.indentNodes = (flags & 2) == 0;
		this.newline = (flags & 8) != 0 ? Escaper.LINE_SEPARATOR : "\n";
		this.collapseRuns = (flags & 0x10) != 0;
		this.noEmptyTags = (flags & 0x20) != 0;
		this.rawValues = (flags & 0x40) != 0;
		this.escapeValues = (flags & 0x80) == 0;
		this.indentClose = (flags & 0x100) == 0;
	}

	/**
	 * Writes the text of a text node.
	 * @return True if the node had text contents, false otherwise.
	 */
	private boolean writeTextContent(XmlNode node) {
		String text = node.getText();
		if (text != null) this.writeText(text, true);
		else return false;
		
		return true;
	}

	public void write(XmlNode document) {
		writeNode(0, document);
	}
	
	private boolean isVoidTag(String mn) {
		// Without useVoidElements, any childless element self-closes unless noEmptyTags is set.
		return useVoidElements ? VoidTags.contains(mn) : !this.noEmptyTags;
	}
}
