/*
 * Builds the XML description of one or more addresses. Each child's header is placed either at top
 * level or under a serveraddrs element that groups consecutive children sharing a path. Headers
 * that differ only in port are folded into one element. If the result has one entry it is returned
 * as is, and several entries are wrapped in an alternatives element.
 */
package prirono;

import prirono.collections.EntryIterator;
import prirono.collections.MutableIndex;
import prirono.collections.ObjectHashMap;
import prirono.collections.ObjectMap;
import prirono.collections.RingList;
import prirono.collections.SortedFilter;
import prirono.io.CharBuilder;
import prirono.io.TextAppendable;
import prirono.xml.XmlElement;

public abstract class AbstractAddressList implements TextAppendable
{
    // Merges an "ipp" element into a matching "ip"/"port" element by appending the port.
    private boolean matchesAddress(final XmlElement xmlElement, final XmlElement xmlElement2) {
        // Both elements need the same name and no children, and the second must carry ipp as
        // host:port. If the first still has ipp, the attribute counts must be equal; if it has ip
        // and port instead, it must have exactly one more attribute. For example, first ipp h:80
        // with second ipp h:81 turns the first into ip h, port 80,81, and a later h:82 then makes
        // port 80,81,82. The attribute map changes only after every check passes, so a false
        // return leaves it untouched.
        if (xmlElement.getName2() != xmlElement2.getName2() || !xmlElement.getChildList().isEmpty() || !xmlElement2.getChildList().isEmpty()) {
            return false;
        }
        final String attribute = xmlElement2.getAttribute("ipp", null);
        if (attribute == null) {
            return false;
        }
        final ObjectMap attributeMap = xmlElement2.getAttributeMap();
        final MutableIndex attributeMap2 = xmlElement.getAttributeMap();
        String s;
        String s2;
        if (xmlElement.hasAttribute("ipp")) {
            if (attributeMap2.size() != attributeMap.size()) {
                return false;
            }
            final String attribute2 = xmlElement.getAttribute("ipp", null);
            final int index = attribute2.indexOf(58);
            s = attribute2.substring(0, index);
            s2 = attribute2.substring(index + 1);
        }
        else {
            if (attributeMap2.size() != attributeMap.size() + 1) {
                return false;
            }
            s = xmlElement.getAttribute("ip", null);
            s2 = xmlElement.getAttribute("port", null);
            if (s == null || s2 == null) {
                return false;
            }
        }
        // 58 is the ASCII code for ':', and the host part before it must equal the first element's
        // host.
        final int index2 = attribute.indexOf(58);
        if (!s.equals(attribute.substring(0, index2))) {
            return false;
        }
        // Every attribute of the second element other than ipp must match the first element's
        // value exactly.
        final EntryIterator entryIterator = attributeMap.entryIterator();
        while (entryIterator.hasNext()) {
            final String s3 = (String)entryIterator.nextKey();
            if (!s3.equals("ipp") && !entryIterator.currentValue().equals(attributeMap2.get(s3))) {
                return false;
            }
        }
        attributeMap2.remove("ipp");
        attributeMap2.put("ip", s);
        attributeMap2.put("port", s2 + "," + attribute.substring(index2 + 1));
        return true;
    }

    /**
     * Consecutive children with the same path share one serveraddrs element. A child without a
     * path goes to top level and clears the remembered path, so paths A, A, none, A produce two A
     * groups around one bare header.
     */
    public final SortedFilter buildAddressList() {
        final RingList list = new RingList();
        final AbstractAddress[] children = this.getChildren();
        String s = null;
        XmlElement xmlElement = null;
        for (final AbstractAddress abstractAddress : children) {
            final String path = abstractAddress.getPath();
            final XmlElement buildHeader = abstractAddress.buildHeader();
            if (path == null) {
                this.addAlternative(list, buildHeader);
                s = null;
            }
            else {
                if (!path.equals(s)) {
                    final XmlElement xmlElement2 = new XmlElement("serveraddrs");
                    xmlElement2.setAttribute("id", path);
                    xmlElement = xmlElement2;
                    list.accepts(xmlElement2);
                }
                // xmlElement is the group opened for this path, either in this iteration or by the
                // previous child.
                this.addAlternative(xmlElement.getChildList(), buildHeader);
                s = path;
            }
        }
        return list;
    }

    /**
     * Only the element returned by first() is tried for merging. If it cannot absorb the header,
     * the header is added as a new entry.
     */
    private void addAlternative(final SortedFilter sortedFilter, final XmlElement xmlElement) {
        if (sortedFilter.isEmpty() || !this.matchesAddress((XmlElement)sortedFilter.first(), xmlElement)) {
            sortedFilter.add(xmlElement);
        }
    }

    public XmlElement getRootElement() {
        final SortedFilter buildAddressList = this.buildAddressList();
        if (buildAddressList.size() == 1) {
            return (XmlElement)buildAddressList.peekFirst();
        }
        return new XmlElement("alternatives", new ObjectHashMap(), buildAddressList);
    }

    @Override
    public String toString() {
        return this.appendTo(new CharBuilder()).toString();
    }

    public abstract AbstractAddress[] getChildren();
}
