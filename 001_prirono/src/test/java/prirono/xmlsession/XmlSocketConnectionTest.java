/*
 * Connects an XmlSocketConnection through the engine to a plain ServerSocket on loopback and sends
 * one element, which the peer reads as bytes up to a zero byte. The peer then writes two
 * zero-terminated messages in a single write. The connection's consumer must deliver them as two
 * elements, in order. Engine work runs on the context thread, and received elements reach the test
 * thread through a queue.
 */
package prirono.xmlsession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import prirono.Address;
import prirono.ConnectingStream;
import prirono.ContextFactory;
import prirono.IpAddress;
import prirono.TaskContext;
import prirono.TcpSocketAddress;
import prirono.xml.XmlElement;
import prirono.xml.XmlParser;

/** An xml connection exchanges zero-terminated xml messages with a peer on 127.0.0.1. */
public class XmlSocketConnectionTest {
    @Test
    public void exchangesZeroTerminatedMessagesWithAPeer() throws Exception {
        // Port 0 lets the system pick a port on loopback, with a backlog of 1.
        final ServerSocket peer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        final TaskContext context = TaskContext.create(ContextFactory.getDefaultContext(), "xml", 0);
        context.startSelf();
        // Unbounded, and filled by the consumer on the context thread.
        final BlockingQueue<XmlElement> received = new LinkedBlockingQueue<XmlElement>();
        context.scheduleMT(new Runnable() {
            @Override
            public void run() {
                final ConnectingStream connecting = new TcpSocketAddress(new Address(IpAddress.LOOPBACK_IPV4, peer.getLocalPort())).createFor(context);
                // Runs once the connect attempt ends, which is when the connected stream is taken.
                connecting.offer(new Runnable() {
                    @Override
                    public void run() {
                        XmlSocketConnection connection = new XmlSocketConnection(context, null, connecting.getConnectedStream(), "test");
                        // The consumer is set before start and before anything is sent.
                        connection.setConsumer(received::add);
                        connection.start();
                        try {
                            // consume sends the element to the peer, as the peer's read below
                            // shows.
                            connection.consume(XmlParser.parseString("<hello to=\"peer\"/>"));
                        } catch (Exception e) {
                            // Wrapped because Runnable.run cannot throw the checked exception.
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
        Socket socket = peer.accept();
        // A 10 s read timeout, so a missing terminator ends the test instead of hanging it.
        socket.setSoTimeout(10000);
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        // Reads until the zero terminator, or -1 at end of stream, and does not keep the zero.
        for (int b; (b = in.read()) > 0;)
            message.write(b);
        assertEquals("hello", XmlParser.parseString(message.toString("UTF-8")).getName2());
        // Both messages go out in one write, so the connection has to split them at each zero
        // byte.
        socket.getOutputStream().write("<reply n=\"1\"/>\0<reply n=\"2\"/>\0".getBytes("UTF-8"));
        XmlElement first = received.poll(10, TimeUnit.SECONDS);
        XmlElement second = received.poll(10, TimeUnit.SECONDS);
        // poll returns null on timeout, so the second message is checked for null before its
        // attribute is read.
        assertNotNull(second);
        assertEquals("1", first.getAttribute("n", null));
        assertEquals("2", second.getAttribute("n", null));
        socket.close();
        peer.close();
    }
}
