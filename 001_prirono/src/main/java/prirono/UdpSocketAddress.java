package prirono;

import prirono.collections.ObjectMap;

/**
 * The kind of endpoint that addresses a UDP socket; address properties such as the filter apply to
 * it as to a TCP address.
 */
public abstract class UdpSocketAddress extends Endpoint
{
    protected UdpSocketAddress(final ObjectMap parameters)
    {
        // The address properties go to Endpoint as given.
        super(parameters);
    }
}
