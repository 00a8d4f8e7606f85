/*
 * Base type of the XML tree: subclasses supply the name, text, children and attribute map, and
 * this class builds child lookups, name checks, error descriptions and text output on those four
 * accessors. Child lookups intern the requested name and compare by identity, which matches
 * because element names are stored interned. Output always goes through XmlWriter, with the mode
 * chosen by the calling method. describeLocation renders the start tag or quoted text plus the
 * parse position, and getName and locationOf both return that description. A non-null getText is
 * what marks a text node.
 */
package prirono.xml;

import prirono.collections.Comparisons;
import prirono.collections.EntryIterator;
import prirono.collections.IndexedCollection;
import prirono.collections.KeyIterator;
import prirono.collections.ObjectMap;
import prirono.collections.Ordering;
import prirono.collections.RingList;
import prirono.collections.RunnableIterable;
import prirono.collections.SortedFilter;
import prirono.io.AbstractTextAppender;
import prirono.io.ByteConstants;
import prirono.io.CharBuffer;
import prirono.io.CharBuilder;
import prirono.io.CharsetCodec;
import prirono.io.CodecException;
import prirono.io.NamedSource;
import prirono.io.TextAppendable;

/**
 * The abstract type of all XML nodes.
 */

public abstract class XmlNode implements XmlAttributed, NamedSource, TextAppendable
{
    static public final Ordering NO_OP_ATTRIBUTE_SOURCE = new NodeComparator();

    // Describes this node (start tag or text) with the optional attribute name and the parse position.

    private String describeLocation(String attributeName)
    {
        final CharBuffer position = getBuffer();
        final CharBuilder b = new CharBuilder();
        final String text = getText();

        // Attributes are written only when there is no real position to point at (null or the
        // shared unspecifiedSource), so the description still identifies the node through its
        // attributes.
        if (text == null) writeStartTag(b, position == null || position == XmlParser.unspecifiedSource);
        else b.appendString(CharsetCodec.quote(text));

        if (attributeName != null)
        {
            b.appendString(" attribute '");
            b.appendString(attributeName);
            b.appendCharRaw('\'');
        }

        if (position != null) b.appendString(" at ").appendObject(position);

        return b.toString();
    }

    static String locationOf(XmlNode node, String attributeName)
    {
        return node.describeLocation(attributeName);
    }

    // All child elements with the given name; a copy of all children if the name is null.

    public final SortedFilter getChildrenNamed(String name)
    {
        SortedFilter  collection;

        if (name != null)
        {
            // Interning makes the == test below work for names built at runtime, for example by
            // concatenation, which would otherwise never match a stored name.
            name = name.intern();

            final KeyIterator     i = getChildren().iterator();
                  collection = new RingList(4);

            while (i.hasNext())
            {
                final XmlNode element = (XmlNode) i.nextKey();

                // Identity comparison is correct only because both sides are interned: this one
                // above and element names in the XmlElement constructor.
                if (element.getName2() == name) collection.add(element);
            }

            return collection;
        }

        collection = new RingList(getChildren());

        return collection;
    }

    /** Finds the first child with the given name.

        @return The named child or the fallback
    */

    public final XmlNode findChild(String name, XmlNode fallback)
    {
        // A null name skips the scan and returns the fallback, unlike hasChild, which needs a
        // non-null name.
        if (name != null)
        {
            name = name.intern();

            KeyIterator i = getChildren().iterator();

            while (i.hasNext())
            {
                final XmlNode child = (XmlNode) i.nextKey();

                // The first match in iteration order wins; later children with the same name are
                // ignored.
                if (child.getName2() == name) return child;
            }
        }

        return fallback;
    }

    // Hook called after a successful checkName().

    public void skipWhitespace(boolean ignore)
    {
    }

    public EntryIterator getAttributeIndex()
    {
        return getAttributes().entryIterator();
    }

    public KeyIterator getChildIterator()
    {
        return getChildren().iterator();
    }

    @Override
    public final String getRequiredAttribute(final String name)
    throws CodecException
    {
        // Asking with a null fallback makes a null result mean absence; for XmlElement a
        // non-String value also comes back as null and so counts as missing.
        final String value = getAttribute(name, null);

        if (value == null)
        {
            throw new CodecException(this, "A '" + name + "' attribute is required here");
        }

        return value;
    }

    @Override
    public final NamedSource asNamed(String name)
    {
        // A null name returns this node itself rather than a wrapper.
        return name != null ? new NodeRef(this, name) : this;
    }

    // Output

    @Override
    public final AbstractTextAppender appendTo(final AbstractTextAppender builder)
    {
        // Uses XmlWriter's default mode, whereas writeWithMode and writeAll pass an explicit one.
        new XmlWriter(builder).write(this);

        return builder;
    }

    public final XmlNode getOnlyChild() throws CodecException
    {
        // Zero children and two or more children both raise the same error.
        if (getChildren().size() != 1) throw new CodecException(this, "This element should have exactly one child");

        return (XmlNode) getChildren().first();
    }

    // The single child with the given name, or the fallback if there is none.

    public final XmlNode getSingleChild(String name, XmlNode fallback)
    throws CodecException
    {
        // A null name makes getChildrenNamed return every child, so this call then demands at most
        // one child of any name.
        final RunnableIterable children = getChildrenNamed(name);

        if (children.size() != 0)
        {
            // Two or more matches raise an error rather than picking the first, which is the
            // difference from findChild.
            if (children.size() > 1) throw new CodecException(this, "This element should have at most one child with name " + name);

            fallback = (XmlNode) children.first();
        }

        return fallback;
    }

    public final String toXmlText()
    {
        return writeAll(new CharBuilder()).toString();
    }

    public final String toPrettyString()
    {
        return toIndentedString(16);
    }

    public final XmlNode asRootNode()
    {
        return DelegatingNode.wrap(this);
    }

    public abstract String getName2();

    public final String toIndentedString(final int indentMode)
    {
        final CharBuilder b = new CharBuilder();

        writeWithMode(indentMode, b);
        b.trimAll();

        return b.toString();
    }

    public final boolean hasChild(final String name)
    {
        // A null name throws a NullPointerException here; the interned value makes the == test
        // below valid.
        final String NAME = name.intern();

        KeyIterator i = getChildren().iterator();

        while (i.hasNext())
        {
            final XmlNode node = (XmlNode) i.nextKey();

            if (node.getName2() == NAME)
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public final String toString()
    {
        final CharBuilder b = new CharBuilder();

        appendTo(b);
        b.trimAll();

        return b.toString();
    }

    @Override
    public final String getName()
    {
        // Returns the location description, not the element name, which is what getName2 gives;
        // error messages that treat the node as a NamedSource therefore show its tag and position.
        return describeLocation(null);
    }

    /** Write this XML node with the given writer mode.

    @param indentSpaces The writer mode
    @return The builder

    */

    public final AbstractTextAppender writeWithMode(final int indentSpaces, final AbstractTextAppender builder)
    {
        new XmlWriter(builder, indentSpaces).write(this);

        return builder;
    }

    /** Recursively write an XML node to the builder.

        @return The builder
    */

    public final AbstractTextAppender writeAll(final AbstractTextAppender builder)
    {
        new XmlWriter(builder, 195).write(this);

        return builder;
    }

    public abstract IndexedCollection getChildren();

    public abstract ObjectMap getAttributes();

    // The text of a text node; null for other nodes.

    public abstract String getText();

    public final int childCount()
    {
        return getChildren().size();
    }

    // Runtime check that this node has a given name

    final public void checkName(String name)
    throws CodecException
    {
        // The identity test catches interned names quickly and equals covers others; a null
        // argument throws a NullPointerException unless the node's own name is also null.
        if (name == getName2() || name.equals(getName2()))
        {
            // The skipWhitespace hook is called only after a successful match; the base version
            // does nothing.
            skipWhitespace(false);

            return;
        }

        throw new CodecException(this, "This should be a <" + name + "> node");
    }

    public final AbstractTextAppender writeStartTag(final AbstractTextAppender builder, final boolean writeAttributes)
    {
        builder.appendChar('<').appendString(getName2());

        // Output the attributes sorted by key for uniform ordering.

        if (writeAttributes)
        {
            ObjectMap attributes = getAttributes();
            // The array is sized from the map, so fillArray is expected to put exactly one key in
            // each slot.
            String[]    keys = new String[attributes.size()];

            attributes.fillArray(keys);
            // Sorting with a null-safe comparator gives the same attribute order on every run,
            // whatever order the map iterates in.
            ByteConstants.sort(Comparisons.nullSafeComparator, keys);

            for (int i = 0; i < keys.length; i += 1)
            {
                builder.appendChar(' ');
                builder.appendString(keys[i]);
                builder.appendChar('=');

                // Each value is cast to String, so a map holding another value type fails here
                // when attributes are written.
                Escaper.escapeAttribute(builder, (String)attributes.get(keys[i]), false, null);
            }
        }

        // A childless element ends with "/>", so "br" with no children gives "<br/>"; with
        // children only the opening tag is written.
        if (getChildren().isEmpty()) builder.appendChar('/');

        builder.appendChar('>');

        return builder;
    }

}
