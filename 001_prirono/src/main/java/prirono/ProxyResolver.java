/*
 * Base for resolvers that pick a ConnectionOption for an address, with equality defined by their
 * XML root element.
 */
package prirono;

import prirono.xml.XmlElement;
import prirono.xml.XmlRootProvider;

/**
 * An XmlRootProvider that resolves the connection options for a connection.
 */

public abstract class ProxyResolver implements XmlRootProvider {
    @Override
    public abstract XmlElement getRootElement();

    public abstract ConnectionOption resolve(AbstractAddress connection);

    /**
     * For an address with underlying addresses, each one is resolved. The result is null if all
     * are unresolved (including an empty array), DIRECT if all are DIRECT, and otherwise a
     * ConnectionOption holding every result in order, nulls included. An address without
     * underlying addresses becomes DIRECT only when getUnderlyingMethods returns 1024; any other
     * value is logged and gives null.
     */
    final ConnectionOption resolveAddresses(AbstractAddress connection) {
        ConnectionOption xc = null;
        AbstractAddress[] underlying = connection.getUnderlying();
        if (underlying != null) {
            ConnectionOption[] underlyingXc = new ConnectionOption[underlying.length];
            boolean allDirect = true;
            boolean allUnresolved = true;
            for (int i = 0; i < underlying.length; i++) {
                xc = resolve(underlying[i]);
                underlyingXc[i] = xc;
                if (xc != null)
                    allUnresolved = false;
                if (xc != ConnectionOption.DIRECT)
                    allDirect = false;
            }
            if (allUnresolved)
                xc = null;
            else if (allDirect)
                xc = ConnectionOption.DIRECT;
            else
                xc = new ConnectionOption(underlyingXc);
        } else if (connection.getUnderlyingMethods() == 1024)
            xc = ConnectionOption.DIRECT;
        else
            EngineLog.logInfo("Don't know how to connect to " + connection, 12, "pe.PxRslt");
        return xc;
    }

    @Override
    public final boolean equals(Object other) {
        // Two resolvers are equal when their root elements compare as zero, whatever their
        // concrete classes.
        return other instanceof ProxyResolver
                && prirono.xml.XmlNode.NO_OP_ATTRIBUTE_SOURCE.compare(getRootElement(), ((ProxyResolver) other).getRootElement()) == 0;
    }

    /**
     * Derived from the root element so it stays consistent with equals.
     */
    protected final int computeHash() {
        return getRootElement().hashCode() ^ 0x1e739bbb;
    }
}
