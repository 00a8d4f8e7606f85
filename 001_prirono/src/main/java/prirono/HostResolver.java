package prirono;

import java.net.UnknownHostException;

/**
 * Turns a host string into the addresses it stands for.
 */
public interface HostResolver
{
    /** Resolves a host name or address.
     * @return A list of addresses.
     */
    public IpAddress[] resolveAll(String host) throws UnknownHostException;
}
