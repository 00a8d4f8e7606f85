package prirono.xml;

import prirono.io.CodecException;
import prirono.io.NamedSource;

/**
 * A node which has XML attributes.
 */

public interface XmlAttributed {

    /** Query a named attribute with a fallback.

     * @param attributeName The name of the attribute
     * @param fallback A fallback value which should be used if the attribute does not exist
     * @return The attribute value or the fallback, if not specified.
     */

    public String getAttribute(String attributeName, String fallback);

    /** Query a required attribute with the given name.

     * @param name The name of the attribute
     * @return The node's attribute with this name
     * @throws CodecException if no such attribute exists
     */

    public String getRequiredAttribute(String name) throws CodecException;

    /** Create an object which resolves to the same value as this object and adds a name.

    @param name A textual name which serves to identify the object; null to just use this object
    @return An object with the given name attached

    */

    public NamedSource asNamed(String name);

    /** @return true if an attribute with this name exists */

    public boolean hasAttribute(String name);

}
