/*
 * Opens connected sockets: subclasses supply the raw datagram, stream and stream-channel objects,
 * and the final open methods set them up. Each open method calls setActive(allowReuse) and
 * connects to the target. On an IOException it calls trigger() on the channel before rethrowing,
 * so callers get a channel only when connecting succeeded.
 */
package prirono;

import java.io.IOException;

public abstract class SocketFactory {
    public static final BufferPool sharedLock = new BufferPool();

    public final ConnectableSocket openBound(Address target, int bindRange, boolean allowReuse) throws IOException {
        // A non-zero bindRange without allowReuse is only logged, and the socket is still opened.
        if ((!allowReuse) &&
                (bindRange != 0)) {
            Assert.checkSoft(false, "Must reuse address when we have non-zero extra sockets");
        }
        ConnectableSocket channel = createDatagramSocket();
        try {
            channel.setActive(allowReuse);

            channel.connectTo(target);
        } catch (IOException e) {

            channel.trigger();
            throw e;
        }
        return channel;
    }

    public final StreamSocket openConnection(boolean allowReuse, Address target) throws IOException {
        StreamSocket channel = createStreamSocket();
        try {
            channel.setActive(allowReuse);

            channel.connectTo(target);
        } catch (IOException e) {

            channel.trigger();
            throw e;
        }
        return channel;
    }

    public abstract ConnectableSocket createDatagramSocket() throws IOException;

    public abstract StreamSocket createStreamSocket() throws IOException;

    public final ConnectableSocket openSocket(Address target, boolean allowReuse) throws IOException {
        // Passes a bindRange of 0, so the reuse check above never logs.
        return openBound(target, 0, allowReuse);
    }

    public final PositionedSource openDefaultStream() throws IOException {
        return createStreamChannel(true);
    }

    public abstract PositionedSource createStreamChannel(boolean isDefault) throws IOException;
}
