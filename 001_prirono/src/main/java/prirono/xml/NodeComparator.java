/*
 * Orders XmlNodes by name, then text, then attribute count, child count, the attribute maps, and
 * finally the children. Child lists are compared recursively through a KeyComparator built on this
 * instance, and nulls sort first.
 */
package prirono.xml;

import prirono.Assert;
import prirono.collections.Comparisons;
import prirono.collections.KeyComparator;
import prirono.collections.MapComparator;
import prirono.collections.Ordering;

public class NodeComparator implements Ordering {
		@Override
		public int compare(Object n1, Object n2) {
			if (n1 == n2) return 0;
			if (n1 == null) return -1;
			if (n2 == null) return 1;
			int cf;
			XmlNode d1 = (XmlNode) n1, d2 = (XmlNode) n2;
			// Names are expected to be interned, so different references holding equal strings
			// trip the soft assertion before the comparison moves on.
			if (d1.getName2() != d2.getName2()) {
				cf = Comparisons.stringComparator.compare(d1.getName2(), d2.getName2());
				if (cf != 0) return cf;
				Assert.checkSoft(false, "XmlNode names not properly interned!");
			}
			if (d1.getText() != d2.getText()) {
				cf = Comparisons.stringComparator.compare(d1.getText(), d2.getText());
				if (cf != 0) return cf;
			}
			// Counts are compared before contents, so a node with two attributes sorts before one
			// with three, whatever their children.
			cf = d1.getAttributes().size() - d2.getAttributes().size();
			if (cf == 0) {
				cf = d1.childCount() - d2.childCount();
				if (cf == 0) {
					cf = attributeComparator.compare(d1.getAttributes(), d2.getAttributes());
					if (cf == 0) {
						cf = nodeComparator.compare(d1.getChildren(), d2.getChildren());
					}
				}
			}
			return cf;
		}
		
		private final Ordering attributeComparator = new MapComparator(Comparisons.stringComparator, Comparisons.stringComparator), 
			nodeComparator = new KeyComparator(this);

		NodeComparator() {
		}
	}
