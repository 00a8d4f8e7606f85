/*
 * Represents one mutable XML element as an interned name, an attribute map, a child list and the
 * buffer it was parsed from. Every constructor delegates to the four-argument one, which supplies
 * an empty NodeList and an ObjectHashMap when none is given. copyOf rebuilds a node, recursing
 * through children when asked, and produces a TextNode instead of an element when the source
 * reports text. Names are interned so that XmlNode can match them by identity. The add and set
 * methods return this so calls can be chained.
 */
package prirono.xml;

import prirono.Assert;
import prirono.collections.Cursor;
import prirono.collections.EntryIterable;
import prirono.collections.EntryIterator;
import prirono.collections.IndexedCollection;
import prirono.collections.KeyIterator;
import prirono.collections.MutableIndex;
import prirono.collections.NodeList;
import prirono.collections.ObjectHashMap;
import prirono.collections.ObjectMap;
import prirono.collections.RingList;
import prirono.collections.RunnableIterable;
import prirono.collections.SortedFilter;
import prirono.io.CharBuffer;
import prirono.io.Locations;
import prirono.io.NamedSource;

/**
 * A generic, mutable XML tree node with a name, attributes, children and an optional parse position.
 *
 * Names starting with '<' are not allowed for plain elements.
 */

public class XmlElement extends XmlNode implements XmlAttributed, NamedSource
{
    /**
     * Always interned by the constructor, which is what lets XmlNode.findChild, hasChild and
     * getChildrenNamed compare names with ==.
     */
    private String name;
    /**
     * Only the buffer of the source given to the constructor is kept; null when the element was
     * built without one.
     */
    private CharBuffer position;
    private MutableIndex attributes;
    private SortedFilter children;

    /** Add a list of children to the tree node.

        @param children The list of the children to add.

        @return This method returns this to make code easier to read.
    */

    public final XmlElement addChildren (final RunnableIterable children)
    {
        this.children.acceptsItem(children);

        return this;
    }

    public final XmlElement addChild(XmlNode child)
    {
        // A null child is rejected before it enters the list, because lookups such as findChild
        // call getName2 on every child they iterate.
        if (child == null) Assert.check(false, "prirono.util.xml.XmlNode.java(XmlNode.java:282)");

        this.children.add(child);

        return this;
    }

    public final XmlElement addAttributes(final ObjectMap additionalAttributes)
    {
        attributes.addAll(additionalAttributes);

        return this;
    }

    /** Add a named attribute to this node.

        @param attributeName The name of the attribute.
        @param attributeValue The attribute value.
        @return This object to make the code more readable.
    */

    public final XmlElement setAttribute(String attributeName, String attributeValue)
    {
        // Both must be non-null: hasAttribute treats a null lookup result as absence, so a stored
        // null would read as a missing attribute.
        Assert.requireNotNull(attributeName);
        Assert.requireNotNull(attributeValue);

        attributes.put(attributeName, attributeValue);

        return this;
    }

    @Override
    public final String getName2()
    {
        return name;
    }

    /**
     * Returns the live list held in the field, so edits made through it change this element's
     * children.
     */
    public final SortedFilter getChildList()
    {
        return children;
    }

    public final Cursor getChildView()
    {
        return children.getIndex();
    }

    @Override
    public KeyIterator getChildIterator()
    {
        return getChildView();
    }

    @Override
    public IndexedCollection getChildren()
    {
        return getChildList();
    }

    public XmlElement (String name)
    {
        this(name, null, null, null);
    }

    /**
     * Returns the live map, not a copy; putting into it has the same effect as setAttribute but
     * without the null checks.
     */
    public final MutableIndex getAttributeMap()
    {
        return attributes;
    }

    @Override
    public ObjectMap getAttributes()
    {
        return getAttributeMap();
    }

    /**
     * Passes a null base buffer and changeBuffer true, so the copy's location is derived from the
     * source node's own buffer alone.
     */
    public static XmlElement copyOf(XmlNode other, boolean deep)
    {
        return copyOf(other, deep, null, true);
    }

    public XmlElement (String name, final MutableIndex attributeMap)
    {
        this(name, attributeMap, null, null);
    }

    /**
     * With deep set, each child is copied by a recursive call with the same buffer arguments;
     * otherwise a new RingList is built from the original child collection without copying the
     * children themselves.
     */
    public static XmlElement copyOf(XmlNode other, boolean deep, CharBuffer buffer, boolean changeBuffer)
    {
        // A null source yields null rather than an exception.
        XmlElement result = null;

        if (other != null)
        {
            SortedFilter jaws = null;

            if (deep)
            {
                RunnableIterable input = other.getChildren();
                // Sized to the source's child count, so the list holds every copied child without
                // growing.
                RingList sources = new RingList(input.size());
                KeyIterator  i = input.iterator();

                while (i.hasNext())
                    sources.add(copyOf((XmlNode)i.nextKey(), true, buffer, changeBuffer));

                jaws = sources;
            }
            else

                jaws = new RingList(other.getChildren());

            // A non-null text marks the source as a text node; in that case the result is a
            // TextNode and the source's attributes and children are dropped.
            String      externalValue = other.getText();
            // With changeBuffer false the source node's buffer is left out and only the given
            // buffer goes to Locations.combine.
            CharBuffer  location = Locations.combine(buffer, changeBuffer ? other.getBuffer() : null);

            result = externalValue == null

                ? new XmlElement(other.getName2(), new ObjectHashMap(other.getAttributes()), jaws, location) :

                  new TextNode(location, externalValue);
        }

        return result;
    }

    public XmlElement (String name, MutableIndex attributeMap, SortedFilter childList)
    {
        this(name, attributeMap, childList, null);
    }

    public XmlElement(String name, final MutableIndex attributeMap, final CharBuffer buffer)
    {
        this(name, attributeMap, null, buffer);
    }

    public XmlElement (String name, final MutableIndex attributeMap, SortedFilter childList, NamedSource source)
    {
        children = (childList != null ? childList : new NodeList());
        attributes = (attributeMap != null ? attributeMap : new ObjectHashMap(4));
        // Interning lets names be matched with ==; a null name fails here with a
        // NullPointerException before any field check.
        this.name = name.intern();
        position = (source != null ? source.getBuffer() : null);

        // The test compares the exact class, so subclasses may use names that begin with '<'; for
        // a plain element the problem goes to Assert.checkSoft, with the source in the message.
        if (name.startsWith("<") && getClass() == XmlElement.class)

            Assert.checkSoft(false, "An ordinary XML node cannot have the name " + name + ":\n" + source);
    }

    @Override
    public final CharBuffer getBuffer()
    {
        return position;
    }

    public final EntryIterable getAttributeTable()
    {
        return attributes.getLastEntry();
    }

    @Override
    public EntryIterator getAttributeIndex()
    {
        return getAttributeTable();
    }

    @Override
    public String getText()
    {
        // Elements report no text; copyOf and XmlNode.describeLocation rely on a null text to tell
        // elements from text nodes.
        return null;
    }

    // Typed variant of findChild().

    public final XmlElement findChildElement(String name, XmlElement fallback)
    {
        // The cast works for any XmlElement, TextNode included, since copyOf stores TextNode
        // results in an XmlElement variable; the fallback is returned as given, null included.
        return (XmlElement) super.findChild(name, fallback);
    }

    //===XmlAttributed interface ==============================================

        @Override
        public final String getAttribute(final String name, final String fallback)
        {
            // A value that is not a String, as may arrive through addAttributes or
            // getAttributeMap, is answered with the fallback.
            final Object o = attributes.get(name);

            return o instanceof String ? (String)o : fallback;
        }

        @Override
        public final boolean hasAttribute(final String name)
        {
            // Any non-null value counts, even a non-String one for which getAttribute would still
            // return the fallback.
            return attributes.get(name) != null;
        }

    //=========================================================================

}
