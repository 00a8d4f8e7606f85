package prirono;

import java.net.InetAddress;

/**
 * Representation of an endpoint address made of an IP address and a port.
 */
final public class Address extends Dns {
  /** Address built from {@link IpAddress#ANY} with port 0. */
  final public static Address ANY_ENDPOINT= new Address(IpAddress.ANY, 0);
  private final IpAddress ip;
  private final int port;
  /**
   * Both caches are filled on first use. Concurrent first calls may each build a value, but the
   * results are equal since ip and port are final.
   */
  private String cachedString;
  private byte[] encoded;

  /** Answer the formatted address of the target, the ip address with :port postfix. */
  @Override
  public String toString() {
    if (cachedString==null)
      cachedString= new StringBuilder(ip.toDisplayString()).append(":").append(port).toString();

    return cachedString;
  }

  /** Compute the hash code as the sum of the port and the ip's hash code. */
  @Override
  public int hashCode() { return port+ip.hashCode(); }

  public IpAddress getIp() {
    return ip;
  }

  public String ipText() { return ip.toString(); }

  /** Two addresses are equal when their ports and ip addresses match. */
  @Override
  public boolean equals(Object other) {
    if (other==null) return false;
    if (!(other instanceof Address)) return false;
    Address other_ = (Address) other;
    // Only Address instances compare equal; the class is final, so there are no subclasses.
    return this.getPort()==other_.getPort() && this.ip.equalsAddress(other_.ip);
  }

  public boolean sameAs(Address other) {
    // Same rule as equals for a typed argument; null gives false.
    return other!=null && getPort()==other.getPort() && ip.equalsAddress(other.ip);
  }

  /** Obtain a byte representation of the address: the ip bytes followed by the port in two bytes. */
  public byte[] toBytes() {
    if (encoded==null) {
      // A 4-byte ip with port 8080 gives 6 bytes, ending in 0x1F, 0x90. Port bits above 16 are
      // dropped.
      int len= ip.bytes.length;
      encoded= new byte[len+2];
      System.arraycopy(ip.bytes, 0, encoded, 0, len);
      encoded[len]= (byte) (port>>8);
      encoded[len+1]= (byte) port;
    }

    // Returns the cached array itself; changes made by a caller show up in later calls.
    return encoded;
  }

  public int getPort() { return port; }

  /** Access the InetAddress of the end point. */
  public InetAddress getInetAddress() { return ip.toInetAddress(); }

  /**
   * Construct an address from specified components.
   * 
   * @param ip
   *            the ip address.
   * @param port
   *            the port number.
   */
  public Address(IpAddress ip, int port) {
    // The port range is not checked.
    this.ip= ip;
    this.port= port;
  }

  /** Construct an address from specified components. */
  public Address(InetAddress inet, int port) {
    this(new IpAddress(inet), port);
  }

  /** Construct an address from specified components. */
  public Address(int ip, int port) {
    this(new IpAddress(ip), port);
  }

  /** Create an endpoint address from the ip address given as a byte array. */
  public Address(final byte[] addr, final int port) {
    this(new IpAddress(addr), port);
  }
}
