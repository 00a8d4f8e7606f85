/*
 * Opens one outbound connection as a ScheduledComponent. When started, and only if not already
 * closed, it reads a size from the Sized spec, builds a TcpSocketAddress for the target (with SSL
 * if asked), creates a handler from it in the ConnectContext and gives that handler the retry
 * callback. A child shutdown is passed to shutdownLater, and the current handler is let go.
 */
package prirono;

import prirono.io.Runnables;

/**
 * Opens a connection to the target address and forwards its events.
 */
public final class ConnectionTask extends ScheduledComponent implements EventListener
{
	private TaskExecutor current;
	private final Runnable callback = new RetryTask(this);
	private ConnectContext context;
	private IpAddress target;
	private Sized spec;
	private boolean useSsl;
	private boolean keepAlive;
	
	public ConnectionTask(ConnectContext cx, IpAddress mainAddress, Sized spec, boolean useSSL, boolean keepAlive)
	{
		super(cx.component);
		this.context = cx;
		this.target = mainAddress;
		this.spec = spec;
		this.useSsl = useSSL;
		this.keepAlive = keepAlive;
		executeRunnable(Runnables.createNotifyOrNevermind((EventListener) this, (ConnectedSocket) this));		
	}

	static void runConnect(ConnectionTask me){
		me.connect();
	}

	@Override
	public final void onEvent(ChildShutdown r)
	{
		shutdownLater(r);
		// current is only set in connect, so it is still null when a child shutdown arrives before
		// connect has run.
		nevermindChild(current, r);
	}
	
	protected TaskExecutor createHandler(Address a)
	{
		return createChannel(a).createBase(context);
	}

	protected final Endpoint createChannel(final Address address)
	{
		Endpoint chan = new TcpSocketAddress(address, useSsl);
		// Without keep-alive, the channel is wrapped in a PrefixStream with argument 2.
		if (!keepAlive)
		{
			chan = new PrefixStream(2,chan);
		}
		return chan;
	}
	
	private void connect()
	{
		int size = spec.size();
		// On -1, no handler is created and the task shuts down with code 40106.
		if (size != -1)
		{
			current = createHandler(new Address(target, size));
			current.execute(callback);
		}else {
			shutdownWithCode(40106);
		}
	}
	

	public final Source getCurrent()
	{
		return (Source) current;
	}

	static TaskExecutor getCurrentHandler(ConnectionTask me){
		return me.current;
	}

	@Override
	protected final void onStart()
	{
		// start may run after a shutdown, so this connects only while still open.
		if (!isClosed())
		{
			connect();
		}
	}

	public static Sized createSpec(int spec, int size, final int error)
	{
		return new SteppedIntSource(spec,error,size);
	}

	static boolean handleCode(ConnectionTask me,final int code)
	{
		return me.shutdownWithCode(code);
	}
	
}
