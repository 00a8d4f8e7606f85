package prirono;

import prirono.xml.XmlElement;
import prirono.collections.EntryIterator;
import prirono.collections.ObjectHashMap;

/**
 * AddressResolver that connects directly, restricted to the registered pnets.
 */
public final class NoProxyFilter extends ProxyResolver {

    private final int udpPort;

    /**
     * Maps pnet names to IpAddress. It is taken from the config settings, not built here.
     */
    private final ObjectHashMap     registry;

    private final int           hash;

    private final ServiceGroup config;

    @Override
    public XmlElement getRootElement() {
        // One "noProxy" element holding the udp port and one "pnet" child per registry entry.
        // toString prints this element.
        final XmlElement domElement = new XmlElement("noProxy");

        domElement.setAttribute("udp", "" + udpPort);
        EntryIterator ei = registry.entryIterator();
        
        while (ei.hasNext()) {
            final String iterator = (String) ei.nextKey();
            final IpAddress string = (IpAddress) ei.currentValue();

            domElement.addChild(new XmlElement("pnet").setAttribute("name", iterator).setAttribute("ip", string.toString()));
        }

        return domElement;
    }

    /**
     * <p>
     * Returns null for an address with an unregistered pnet, DIRECT for a
     * TcpSocketAddress and the default resolution otherwise.
     * </p>
     */
    @Override
    public ConnectionOption resolve(AbstractAddress address) {
        
        // walk up to the outermost address
        for (;;) {
            // Follows parents to the outermost address, because the pnet property is read there.
            final AbstractAddress c = address.getParent();
            
            if(c==null)
                break;
            address = c;
            
        }
        
        // null is always returned for unregistered pnets
        Object x = address.getProperty(AddressProperty.PNET);
        // An address without a pnet property passes this check.
        if (x != null && !registry.containsKey(x))
            return null;
        
        if (address instanceof TcpSocketAddress)
            return ConnectionOption.DIRECT;
        
        return resolveAddresses(address);
    }

    public NoProxyFilter(final int udpPort, final ServiceGroup config) {
        this.udpPort = udpPort;
        this.registry = config.settings.srcAddrOptions;
        // Computed once in the constructor, so hashCode stays the same even if the registry
        // changes afterwards.
        this.hash = computeHash();
        this.config = config;
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public String toString() {
        return getRootElement().toString();
    }

}
