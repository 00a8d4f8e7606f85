/*
 * Drives TCP through the engine's TaskContext. The first test connects to a blocking ServerSocket
 * peer on loopback and exchanges "hello" and "world". It then connects again after the server is
 * closed and expects a closed stream with id 40100. The second test binds a listening endpoint on
 * port 0 and checks that an accepted socket reports the client's port. Engine calls run on the
 * context thread through scheduleMT, and their results reach the test thread through a blocking
 * queue polled with a 10 s timeout.
 */
package prirono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import prirono.io.OctoBuffer;

/** The NIO TCP layer: a connection to a local server sends and receives, a refused connect fails, a listening endpoint accepts. */
public class TcpConnectionTest {
    /**
     * Hand-off from the context thread to the test thread, holding at most 10 entries.
     */
    private final BlockingQueue<Object> results = new ArrayBlockingQueue<Object>(10);

    /** Connects through the engine's TCP endpoint on the context's thread and reports the stream. */
    private ConnectingStream connect(final TaskContext context, final int port) throws Exception {
        // A one-element array so the anonymous runnable can store the stream it creates.
        final ConnectingStream[] stream = new ConnectingStream[1];
        context.scheduleMT(new Runnable() {
            @Override
            public void run() {
                // createFor starts connecting. The offered runnable runs when the attempt ends,
                // whether it connected or was refused, as the refused case below shows.
                stream[0] = new TcpSocketAddress(new Address(IpAddress.LOOPBACK_IPV4, port)).createFor(context);
                stream[0].offer(new Runnable() {
                    @Override
                    public void run() {
                        results.add(stream[0]);
                    }
                });
            }
        });
        // The poll only waits for the offered runnable to run, and the stream itself is taken from
        // the array.
        results.poll(10, TimeUnit.SECONDS);
        return stream[0];
    }

    @Test
    public void connectsSendsAndReceivesAndARefusedConnectReportsItsFailure() throws Exception {
        // Port 0 lets the system pick a free port, bound to loopback with a backlog of 1.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        final BlockingQueue<String> received = new ArrayBlockingQueue<String>(1);
        Thread peer = new Thread() {
            @Override
            public void run() {
                try (Socket s = server.accept()) {
                    InputStream in = s.getInputStream();
                    byte[] b = new byte[5];
                    // read may return fewer bytes than requested, so the loop goes on until all 5
                    // bytes of "hello" are in.
                    for (int n = 0; n < 5;) n += in.read(b, n, 5 - n);
                    received.add(new String(b, "US-ASCII"));
                    OutputStream out = s.getOutputStream();
                    out.write("world".getBytes("US-ASCII"));
                    out.flush();
                    // Blocks on one more read, so this end keeps the connection open after sending
                    // "world".
                    in.read();
                } catch (Exception e) {
                    // The exception text goes into the same queue, so the assertion on "hello"
                    // shows it.
                    received.add(e.toString());
                }
            }
        };
        peer.start();
        final TaskContext context = TaskContext.create(ContextFactory.getDefaultContext(), "tcp", 0);
        context.startSelf();

        final ConnectingStream stream = connect(context, server.getLocalPort());
        // The status text is the assertion message, so a connect that did not succeed shows why.
        assertTrue(stream.getStatusText(), stream.isValid());
        final ListeningSocket socket = stream.getConnectedStream();
        final OctoBuffer in = new OctoBuffer();
        context.scheduleMT(new Runnable() {
            @Override
            public void run() {
                OctoBuffer out = new OctoBuffer();
                out.writeBytes("hello".getBytes());
                socket.write(out);
                // The listener can fire with only part of the reply. It reads into the shared
                // buffer each time, and reports and removes itself only once 5 bytes are there.
                socket.addListener(new SourceListener() {
                    @Override
                    public void perform() {
                        socket.read(in);
                        if (in.available() >= 5) {
                            socket.removeListener(this);
                            results.add(new String(in.toByteArray()));
                        }
                    }
                });
            }
        });
        assertEquals("hello", received.poll(10, TimeUnit.SECONDS));
        assertEquals("world", results.poll(10, TimeUnit.SECONDS));
        // With the server closed, the next connect to the same port is refused.
        server.close();

        final ConnectingStream refused = connect(context, server.getLocalPort());
        assertTrue(refused.isClosed());
        assertFalse(refused.isValid());
        // A refused connect leaves the stream closed and not valid, with id 40100, and its status
        // text becomes the message.
        assertEquals(refused.getStatusText(), 40100, refused.getId());
    }

    @Test
    public void aListeningEndpointHandsOnTheSocketsThatArrive() throws Exception {
        final TaskContext context = TaskContext.create(ContextFactory.getDefaultContext(), "listen", 0);
        context.startSelf();
        final Source[] source = new Source[1];
        context.scheduleMT(new Runnable() {
            @Override
            public void run() {
                // Port 0 lets the system pick a port, and the listener posts each socket the
                // endpoint accepts.
                source[0] = new TcpSocketAddress(new Address(IpAddress.LOOPBACK_IPV4, 0)).create(context.socketContext(), new PacketListener() {
                    @Override
                    public void onPacket(OctoBuffer in, ListeningSocket socket) {
                        results.add(socket);
                    }
                });
                source[0].execute(new Runnable() {
                    @Override
                    public void run() {
                        // The source's input is the bound TcpSocketAddress, from which the test
                        // reads the chosen port.
                        results.add(source[0].getInput());
                    }
                });
            }
        });
        final TcpSocketAddress bound = (TcpSocketAddress) results.poll(10, TimeUnit.SECONDS);
        // A plain client connecting makes the listener post the accepted socket.
        try (Socket client = new Socket("127.0.0.1", bound.address.getPort())) {
            final ListeningSocket accepted = (ListeningSocket) results.poll(10, TimeUnit.SECONDS);
            // The accepted socket's input address carries the remote port, which is the client's
            // local port.
            assertEquals(client.getLocalPort(), ((TcpSocketAddress) accepted.getInput()).address.getPort());
        }
    }
}
