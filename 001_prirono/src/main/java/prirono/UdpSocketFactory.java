/*
 * Datagram socket factory that keeps the given Lifecycle as transport and names it in toString.
 */
package prirono;

public final class UdpSocketFactory implements DatagramSocketFactory
{
  final Lifecycle transport;

  public UdpSocketFactory(Lifecycle socketHandler)
  {
    this.transport = socketHandler;
  }

  @Override
  public String toString()
  {
    return "UDPSocketFactory from " + transport;
  }
}
