package prirono;

/**
 * Finishes the given connections with an outcome and then passes that outcome
 * on to the owner's TcpSelector.
 */
public class ConnectionNotifier implements Runnable
{
	final SelectorThread owner;
	private final ConnectAttempt[] connections;
	private final ShutdownReason outcome;
	ConnectionNotifier(SelectorThread owner, ConnectAttempt[] connections, ShutdownReason outcome)
	{
		this.owner = owner;
		this.connections = connections;
		this.outcome = outcome;
	}
	@Override
	public void run()
	{
		// Each connection is finished first, so their callbacks run before the selector records
		// the outcome.
		for (int i = 0; i < connections.length; ++i)
			connections[i].finish(outcome);
		TcpSelector.setOutcome(SelectorThread.getFactory(owner), outcome);
		// The factory is passed as both the notifier and the subject.
		TcpSelector.notifyClosed(SelectorThread.getFactory(owner), SelectorThread.getFactory(owner));
	}
}
