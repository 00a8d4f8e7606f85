/*
 * A connecting stream that builds on a parent. The constructor ties its shutdown to the parent and
 * queues this stream on the parent, and run then reads from the parent's connected stream. Without
 * a connected stream it fails with reason "prefixbase". Otherwise it starts an OperationRead with
 * a 5000 timeout, and completion goes to a ConnectRunnable.
 */
package prirono;

public final class PrefixedConnectingStream extends ConnectingStream implements Runnable {
    private final ConnectingStream parent;
    private final int index;

    @Override
    public void run() {
        ListeningSocket stream = this.parent.getConnectedStream();
        if (stream == null) {
            failWithReason((ShutdownStatus) this.parent, "prefixbase");
        } else {
            OperationRead handle = new OperationRead(stream, 2);
            // Registers the read with shutdownTask before it is configured and started.
            shutdownTask(handle);
            handle.setTimeout(5000);
            handle.start();
            handle.setCallback(new ConnectRunnable(this, handle, stream));
        }
    }

    PrefixedConnectingStream(ConnectingStream parent, PrefixStream prefixContext) {
        super(parent.context, prefixContext);
        this.parent = parent;
        this.index = prefixContext.prefix;
        shutdownFor((ConnectionMarker) parent);
        parent.offer((Runnable) this);
    }

    static int indexOf(PrefixedConnectingStream stream) {
        return stream.index;
    }

    static void failWithReasonOf(PrefixedConnectingStream stream, ShutdownStatus status, String reason) {
        stream.failWithReason(status, reason);
    }

    static boolean shutdownOf(PrefixedConnectingStream stream, int code) {
        return stream.shutdownWithCode(code);
    }
}
