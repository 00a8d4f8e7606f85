/*
 * Supplies the standard platform bindings: NIO-backed TCP and UDP socket factories, and error
 * reporting that prints stack traces into a text appender. Subclasses in this package add timing
 * and statistics.
 */
package prirono.platform;

import java.io.PrintWriter;

import prirono.TcpSocketFactory;
import prirono.CloseableSession;
import prirono.DatagramSocketFactory;
import prirono.JavaNioFactory;
import prirono.TcpSocketFactory;
import prirono.UdpSocketFactory;
import prirono.io.AbstractTextAppender;
import prirono.io.CharSinkWriter;
import prirono.xml.XmlNode;

/** Runtime environment for this platform, with standard NIO IO mechanism. */
public class DefaultPlatform extends Platform {
  @Override
  public final TcpSocketFactory createScheduler() {
    return new TcpSocketFactory(new JavaNioFactory());
  }
  @Override
  public final void reportError(AbstractTextAppender dest, Throwable t) {
    // Autoflush is off, so the explicit flush after printing is what pushes the trace into dest.
    final PrintWriter d=new PrintWriter(new CharSinkWriter(dest),false);
    t.printStackTrace(d);
    d.flush();
  }
  @Override
  public final DatagramSocketFactory createConnection(XmlNode o, int reusableBufferSize) {
    return new UdpSocketFactory(new CloseableSession(o,reusableBufferSize));
  }
}
