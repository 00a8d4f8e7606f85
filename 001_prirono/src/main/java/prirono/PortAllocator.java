package prirono;

/**
 * Allocates routes that use one fixed ip address and consecutive port numbers up to a last port.
 */
final public class PortAllocator {
  private final IpAddress ip;
  private int nextPort;
  private final int lastPort;

  /**
   * Any failure parsing the ip is rethrown unchecked.
   */
  public PortAllocator(String ip, int firstPort, int lastPort){
    try {
      this.ip= new IpAddress(ip);
      this.nextPort= firstPort;
      this.lastPort= lastPort;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /** Allocate a new route using the supplied target information. */
  public Route allocate(HostPort target) { return allocate(target.getHost(), target.getPort()); }

  /** Allocate a new route using the supplied host and port; a port of zero or less means 80. */
  public Route allocate(String host, int port) {
    // The range is inclusive. First 5000 and last 5002 give three routes, and a fourth call
    // throws.
    if (nextPort>lastPort) throw new RuntimeException("no more available ports");

    if (port<=0) port= 80;

    // Each route gets the next port as its local address; ports are never reused.
    return new Route(new Address(ip, nextPort++), new HostPort(host, port));
  }
}
