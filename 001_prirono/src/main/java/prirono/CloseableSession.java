package prirono;

import prirono.xml.XmlNode;

/**
 * Closing is synchronized, so the flag is set and the notifier closed under the instance lock.
 */
public final class CloseableSession implements Lifecycle {

    private boolean closed;

    private final CallbackList closeNotifier = new CallbackList();

    // socket buffer sizes computed from the configuration and the target rate
    private int[] indices;

    public CloseableSession(final XmlNode configElement, final int targetRate) {
        // The buffer sizes are fixed when the session is created.
        this.indices = SocketBuffers.socketBufferSizes(targetRate, configElement);
    }

    @Override
    public synchronized void trigger() {
        closed = true;
        closeNotifier.close();
    }

}
