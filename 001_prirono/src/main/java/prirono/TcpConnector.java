/*
 * TCP connector contract: listen at an address, or connect an address with a destination and a
 * stream.
 */
package prirono;

public interface TcpConnector {
	Source listen(ConnectContext connectContext, TcpSocketAddress tcpSocketAddress);

    void connect(Address addr, boolean tweak, TcpSocketAddress dstAddr, ConnectingStream calculate);
}
