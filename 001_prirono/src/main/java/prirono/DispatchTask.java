package prirono;

/**
 * Hands a shutdown reason and a transport to the owning ProtocolHandler.
 */
public class DispatchTask implements Runnable
{
	final ProtocolHandler owner;
	private final ShutdownReason reason;
	private final AbstractAddress transport;
	DispatchTask(ProtocolHandler owner, ShutdownReason reason, AbstractAddress transport)
	{
		this.owner = owner;
		this.reason = reason;
		this.transport = transport;
	}
	@Override
	public void run()
	{
		// Delivery happens on whatever thread runs this task.
		ProtocolHandler.deliver(owner, reason, transport);
	}
}
