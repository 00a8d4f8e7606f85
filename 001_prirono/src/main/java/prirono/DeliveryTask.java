package prirono;

/**
 * <p>
 * This class hands a resolution result to the selector, which connects the
 * request to the target.
 * </p>
 */
public class DeliveryTask implements Runnable
{
    /**
     * The session that owns the component and the selector
     */
    private final ConnectContext    session;
    /**
     * The request to connect
     */
    private final ConnectingStream request;
    /**
     * The result of the address resolution
     */
    private final ConnectionOption result;
    /**
     * The address the request connects to, as given by the caller.
     */
    private final TcpSocketAddress target;

    DeliveryTask(final ConnectContext session, final ConnectingStream request, final ConnectionOption result, final TcpSocketAddress target)
    {
        this.session = session;
        this.request = request;
        this.result = result;
        this.target = target;
    }

    /**
     * Connects unless the request has been closed in the meantime.
     */
    @Override
    public void run() {
        // Must run on the component's working thread.
        session.component.assertWorkingThread();

        // A request closed while resolution was under way is dropped without any connect attempt.
        if (request.isClosed())
            return;

        // With a local binding, its address and reuse flag are used. Otherwise no local address is
        // given and reuse is false.
        if (result.local != null) {
            session.system.selector.connect(result.local.address, result.local.reuseAddr, this.target, request);
        } else
        {
            session.system.selector.connect(null, false, this.target, request);
        }
    }

}
