package prirono;

import java.net.UnknownHostException;

import prirono.io.CodecException;

/** Wraps a HostResolver and checks if the host string is already an IP address; if so it
 * returns an IpAddress for it instead of asking the resolver. Other hosts are passed on
 * to the wrapped resolver.
  */
public final class IpAwareHostResolver implements HostResolver
{
    /** The resolver used for host names.
     */
    private final HostResolver delegate;

    /** Creates a new IpAwareHostResolver.
     */
    public IpAwareHostResolver(HostResolver delegate)
    {
        this.delegate = delegate;
    }

    /** Returns the address itself for IP literals, else asks the delegate.
     */
    @Override
    public IpAddress[] resolveAll(String host) throws UnknownHostException
    {

        IpAddress[] adresses;
        // IP literals never reach the delegate.
        if (Dns.isIpLiteral(host))
        {
            try
            {
                // A literal always gives exactly one address.
                adresses = new IpAddress[] {new IpAddress(host)};
            }
            catch (CodecException e)
            {
                // A literal that fails to parse is reported as UnknownHostException, the only
                // checked exception callers expect.
                throw new UnknownHostException(e.toString());
            }
        }
        else adresses = delegate.resolveAll(host);
        return adresses;
    }
}
