package prirono;

import java.io.IOException;

/**
 * A listening TCP socket registered with a TcpSelector. accept() wraps each
 * incoming connection in a TcpSocket.
 */
public final class TcpServerSocket extends ConnectAttempt implements Action
{
	final TcpSelector manager2;
	private ConnectableSocket listener;
	public ListeningSocket accept()
		throws IOException
	{
		StreamSocket newly = listener.createSocket();
		// createSocket may return null when no connection is pending; accept then returns null.
		return newly == null ? null : new TcpSocket(manager2, newly, true);
	}
	public Address getLocalAddress()
	{
		return listener.getAddress();
	}
	TcpServerSocket(TcpSelector manager, ConnectableSocket factory)
		throws PrironoIoException
	{
		super(manager, factory);
		this.manager2 = manager;
		// The same object serves as the handle registered with the selector and as the listener.
		this.listener = factory;
	}
	/** Closes the listening socket. */
	@Override
	public void trigger()
	{
		// Triggering this Action stops the listening socket with STOP rather than accepting a
		// connection.
		abort(ChildShutdown.STOP);
	}
	@Override
	public String toString()
	{
		return "ListeningSocket:" + listener;
	}
}
