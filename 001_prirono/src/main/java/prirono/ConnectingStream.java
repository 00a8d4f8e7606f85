/*
 * A connecting socket that finishes once a listening stream arrives through onPacket. Any data
 * waiting in the InputSource is written to that stream first, and then the connection completes
 * with the stream as a ConnectedSocket. If data is left over while the stream stays open, it goes
 * to a StreamReader whose ConnectRunnable takes over. The static accessors expose fields to other
 * classes in the package, and create and createById build streams that have already failed.
 */
package prirono;

import prirono.io.InputSource;
import prirono.io.OctoBuffer;

public class ConnectingStream extends ConnectingSocket implements ConnectionListener {
    private InputSource callback;
    private ListeningSocket connectedStream;

    public final ListeningSocket getConnectedStream() {
        return this.connectedStream;
    }

    static AbstractAddress connectionOf(ConnectingStream stream) {
        return stream.endpoint;
    }

    public ConnectingStream(ConnectContext context, Endpoint endpoint, InputSource readerCallback) {
        super(context, endpoint);
        this.callback = readerCallback;
    }

    static ListeningSocket connectedStreamOf(ConnectingStream stream) {
        return stream.connectedStream;
    }

    static void setConnectedStream(ConnectingStream stream, ListeningSocket connectedStream) {
        stream.connectedStream = connectedStream;
    }

    /**
     * Leaves callback null, so connect skips the write step and completes at once.
     */
    public ConnectingStream(ConnectContext context, Endpoint endpoint) {
        super(context, endpoint);
    }

    public final void connect(ListeningSocket stream) {
        if (this.callback != null) {
            // Keeps writing until the source is empty or a write makes no progress (returns 0 or
            // less).
            while (!this.callback.isEmpty())
                if (stream.write(this.callback) <= 0)
                    break;
            if (!this.callback.isEmpty() && stream.isOpen()) {
                StreamReader reader = new StreamReader(stream, this.callback);
                reader.start();
                reader.setCallback(new ConnectRunnable(this, reader, stream));
                return;
            }
        }
        // The cast throws ClassCastException if the stream is not a ConnectedSocket.
        this.connectedStream = stream;
        completeWith((ConnectedSocket) stream);
    }

    static void complete(ConnectingStream stream, ConnectedSocket socket) {
        stream.completeWith(socket);
    }

    @Override
    public final void onPacket(OctoBuffer buffer, ListeningSocket stream) {
        // A non-null buffer is a hard failure: check logs and then throws.
        if (buffer != null)
            Assert.check(false, "prirono.socket3.stream.ConnectingStream.java(ConnectingStream.java:115)");
        if (stream.isOpen()) {
            connect(stream);
        } else {
            failWithReason(stream, "created");
        }
    }

    public static ConnectingStream create(ConnectContext context, Endpoint endpoint, ShutdownReason status) {
        ConnectingStream stream = new ConnectingStream(context, endpoint);
        stream.failWithStatus(status);
        return stream;
    }

    public static ConnectingStream createById(ConnectContext context, Endpoint endpoint, int code) {
        return create(context, endpoint, StatusFactory.reasonByCode(code));
    }
}
