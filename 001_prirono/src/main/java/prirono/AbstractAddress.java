/*
 * Models a network address as a map from AddressProperty keys to values, where the bit flags on
 * each property decide how it takes part in equality, compatibility checks, inheritance and the
 * XML header. Subclasses supply the parent link, type matching, hashing and the final header
 * element, and the header content is built here from every property not flagged 0x40. Because
 * getChildren returns only this address, the list logic inherited from AbstractAddressList treats
 * a single address as a one-entry list, and groups it under a serveraddrs element when it has a
 * SERVER_ID.
 */
package prirono;

import prirono.collections.EntryIterator;
import prirono.collections.MutableIndex;
import prirono.collections.ObjectHashMap;
import prirono.collections.ObjectMap;
import prirono.io.AbstractTextAppender;
import prirono.io.CharBuffer;
import prirono.io.CharBuilder;
import prirono.io.NamedSource;
import prirono.xml.XmlElement;
import prirono.xml.XmlRootProvider;

public abstract class AbstractAddress extends AbstractAddressList implements XmlRootProvider, NamedSource
{
    /**
     * Never null, because the constructor substitutes ObjectMap.EMPTY for a null map.
     */
    public final ObjectMap properties;

    /**
     * Returns false when this address has any property flagged 0x20, or when the other address has
     * any property flagged 0x10. Properties flagged 0x8 must appear in both maps, and each 0x8
     * value of this address must equal the other's value. For example, a 0x8 property that only
     * the other address has makes the second loop return false.
     */
    public final boolean isCompatibleWith(final AbstractAddress abstractAddress) {
        final EntryIterator entryIterator = this.properties.entryIterator();
        while (entryIterator.hasNext()) {
            final AddressProperty addressProperty = (AddressProperty)entryIterator.nextKey();
            if ((addressProperty.flags & 0x20) != 0x0) {
                return false;
            }
            if ((addressProperty.flags & 0x8) != 0x0 && !entryIterator.currentValue().equals(abstractAddress.getProperty(addressProperty))) {
                return false;
            }
        }
        final EntryIterator entryIterator2 = abstractAddress.properties.entryIterator();
        while (entryIterator2.hasNext()) {
            final AddressProperty addressProperty2 = (AddressProperty)entryIterator2.nextKey();
            if ((addressProperty2.flags & 0x10) != 0x0) {
                return false;
            }
            if ((addressProperty2.flags & 0x8) != 0x0 && !this.properties.containsKey(addressProperty2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * With a parent, the parent's value is returned unchanged. At the top of the chain, the values
     * of the underlying addresses are ORed together, and Assert.check is called first when
     * getUnderlying gives null.
     */
    public int getUnderlyingMethods() {
        int n = 0;
        final AbstractAddress parent = this.getParent();
        if (parent != null) {
            n = parent.getUnderlyingMethods();
        }
        else {
            final AbstractAddress[] underlying = this.getUnderlying();
            if (underlying == null) {
                Assert.check(false, "getUnderlyingConnectionMethod: " + this.getClass());
            }
            for (final AbstractAddress abstractAddress : underlying) {
                n |= abstractAddress.getUnderlyingMethods();
            }
        }
        return n;
    }

    /**
     * Walks parent links up to the topmost address, then follows the first underlying address
     * recursively when one exists. Since getUnderlying in this class returns null, the result is
     * the topmost ancestor.
     */
    public final AbstractAddress getRootConnection() {
        AbstractAddress abstractAddress = this;
        AbstractAddress parent;
        while ((parent = abstractAddress.getParent()) != null) {
            abstractAddress = parent;
        }
        final AbstractAddress[] underlying = abstractAddress.getUnderlying();
        if (underlying != null && underlying.length != 0) {
            return underlying[0].getRootConnection();
        }
        return abstractAddress;
    }

    /**
     * After the subclass's matches check, every property not flagged 0x1 must exist in both maps
     * with equal values. Properties flagged 0x1 are ignored, so two addresses that differ only in
     * such a property are equal. The cast assumes matches returned true only for an
     * AbstractAddress.
     */
    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!this.matches(o)) {
            return false;
        }
        final AbstractAddress abstractAddress = (AbstractAddress)o;
        final EntryIterator entryIterator = this.properties.entryIterator();
        while (entryIterator.hasNext()) {
            final AddressProperty addressProperty = (AddressProperty)entryIterator.nextKey();
            if ((addressProperty.flags & 0x1) == 0x0 && !entryIterator.currentValue().equals(abstractAddress.getProperty(addressProperty))) {
                return false;
            }
        }
        final EntryIterator entryIterator2 = abstractAddress.properties.entryIterator();
        while (entryIterator2.hasNext()) {
            final AddressProperty addressProperty2 = (AddressProperty)entryIterator2.nextKey();
            if ((addressProperty2.flags & 0x1) == 0x0 && !this.properties.containsKey(addressProperty2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Without a SERVER_ID the bare header is the root. With one, the inherited list logic wraps
     * the header in a serveraddrs element whose id is the SERVER_ID and returns that single
     * element.
     */
    @Override
    public final XmlElement getRootElement() {
        if (!this.properties.containsKey(AddressProperty.SERVER_ID)) {
            return this.buildHeader();
        }
        return super.getRootElement();
    }

    /**
     * Delegates to the parent when there is one. At the top of the chain the result is true only
     * if some underlying address reports true, and with getUnderlying returning null here that
     * gives false.
     */
    public boolean hasUnderlyingSecure() {
        boolean b = false;
        final AbstractAddress parent = this.getParent();
        if (parent != null) {
            b = parent.hasUnderlyingSecure();
        }
        else {
            final AbstractAddress[] underlying = this.getUnderlying();
            if (underlying != null) {
                for (final AbstractAddress abstractAddress : underlying) {
                    if (abstractAddress.hasUnderlyingSecure()) {
                        return true;
                    }
                }
            }
        }
        return b;
    }

    /**
     * Built through writeTo, so the text is the appendTo output followed by /path when a SERVER_ID
     * is set.
     */
    @Override
    public final String toString() {
        return this.writeTo(new CharBuilder()).toString();
    }

    @Override
    public final AbstractAddress[] getChildren() {
        return new AbstractAddress[] { this };
    }

    /**
     * Turns each property not flagged 0x40 into a name-to-text entry using that property's own
     * valueToString, then lets the subclass shape the element.
     */
    public final XmlElement buildHeader() {
        final ObjectHashMap objectMap = new ObjectHashMap();
        final EntryIterator entryIterator = this.properties.entryIterator();
        while (entryIterator.hasNext()) {
            final AddressProperty addressProperty = (AddressProperty)entryIterator.nextKey();
            if ((addressProperty.flags & 0x40) == 0x0) {
                objectMap.put(addressProperty.name, addressProperty.valueToString(entryIterator.currentValue()));
            }
        }
        return this.buildHeaderFrom(objectMap);
    }

    /**
     * Picks one of four forms, depending on which of SERVER_ID and LOCATION are set: "id at name",
     * "id as <toString>", the location's name alone, or "Anonymous <toString>". For example,
     * SERVER_ID s1 with no LOCATION gives "s1 as " followed by the address text.
     */
    @Override
    public final String getName() {
        final Object property = this.getProperty(AddressProperty.SERVER_ID);
        final NamedSource namedSource = (NamedSource)this.getProperty(AddressProperty.LOCATION);
        if (property != null) {
            final String string = property.toString();
            if (namedSource != null) {
                return string + " at " + namedSource.getName();
            }
            return string + " as " + this;
        }
        else {
            if (namedSource != null) {
                return namedSource.getName();
            }
            return "Anonymous " + this;
        }
    }

    /**
     * Writes the subclass text into the given appender, then a slash and the SERVER_ID value, and
     * returns that same appender for chaining.
     */
    public final AbstractTextAppender writeTo(final AbstractTextAppender abstractTextAppender) {
        this.appendTo(abstractTextAppender);
        final String path = this.getPath();
        if (path != null) {
            abstractTextAppender.appendChar('/').appendString(path);
        }
        return abstractTextAppender;
    }

    /**
     * Because of the cast, a SERVER_ID value must be a String. Returns null when there is no
     * SERVER_ID.
     */
    public final String getPath() {
        return (String)this.properties.get(AddressProperty.SERVER_ID);
    }

    /**
     * Uses the LOCATION source's buffer when there is one. Otherwise it returns a new buffer
     * holding the SERVER_ID text, or the class name when SERVER_ID is also absent.
     */
    @Override
    public final CharBuffer getBuffer() {
        final NamedSource namedSource = (NamedSource)this.getProperty(AddressProperty.LOCATION);
        if (namedSource != null) {
            return namedSource.getBuffer();
        }
        Object label = this.getProperty(AddressProperty.SERVER_ID);
        if (label == null) {
            label = this.getClass();
        }
        return new CharBuffer(label.toString());
    }

    /**
     * An address that is its own root connection reports ANY_ENDPOINT, and any other address
     * defers to its root's type.
     */
    public Address getAddressType() {
        final AbstractAddress rootConnection = this.getRootConnection();
        if (rootConnection == this) {
            return Address.ANY_ENDPOINT;
        }
        return rootConnection.getAddressType();
    }

    public final Object getProperty(final AddressProperty addressProperty) {
        return this.properties.get(addressProperty);
    }

    /**
     * Appends this address's header element as a child of the given element.
     */
    public void fillHeader(final AbstractAddress abstractAddress, final XmlElement xmlElement) {
        xmlElement.addChild(this.buildHeader());
    }

    protected AbstractAddress(final ObjectMap objectMap) {
        super();
        this.properties = ((objectMap == null) ? ObjectMap.EMPTY : objectMap);
    }

    /**
     * Copies the properties flagged 0x20, the same flag that makes isCompatibleWith return false,
     * into the index as name-to-text pairs.
     */
    protected final void copyInheritable(final MutableIndex mutableIndex) {
        final EntryIterator entryIterator = this.properties.entryIterator();
        while (entryIterator.hasNext()) {
            final AddressProperty addressProperty = (AddressProperty)entryIterator.nextKey();
            if ((addressProperty.flags & 0x20) != 0x0) {
                mutableIndex.put(addressProperty.name, addressProperty.valueToString(entryIterator.currentValue()));
            }
        }
    }

    public final AbstractAddress[] getUnderlying() {
        return null;
    }

    /**
     * A null result marks the top of the chain that getRootConnection, getUnderlyingMethods and
     * hasUnderlyingSecure walk.
     */
    public abstract AbstractAddress getParent();

    /**
     * Decides whether equals goes on to compare properties. Once this returns true, equals casts
     * the argument to AbstractAddress.
     */
    protected abstract boolean matches(final Object p0);

    protected abstract XmlElement buildHeaderFrom(final ObjectHashMap p0);

    @Override
    public abstract int hashCode();
}
