package prirono.xml;

/** Any object which can provide an XML root element.

*/

public interface XmlRootProvider {

    /** Returns an XML root.
        @return the root node
    */

    public abstract XmlElement getRootElement();

}
