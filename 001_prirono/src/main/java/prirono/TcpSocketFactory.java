/*
 * Opens outgoing TCP connections and listening endpoints by resolving a TcpSelector from the
 * connecting component and submitting a connect or listen operation to that selector's default
 * handler. Both paths fail with code 40102 when no selector resolves. createConnection builds the
 * selector for a context and returns null if construction throws, logging the exception first.
 */
package prirono;

public final class TcpSocketFactory implements TcpConnector, ConnectionFactory {
	final SocketFactory socketSystem;

	@Override
	public void connect(Address address, boolean useSsl,
			TcpSocketAddress remote, ConnectingStream connecting) {
		TcpSelector selector = selectorOf(connecting.context);
		if (selector == null)
			connecting.failWithCode(40102);
		else {
			final ConnectOperation op = new ConnectOperation(this, selector.component, "Connect "  + remote.address, address, selector, useSsl, remote, connecting);
			// The operation is handed to the connecting stream through shutdownTask before it is
			// submitted to the selector.
			connecting.shutdownTask(op);
			selector.defaultHandler.submit(op);
		}
	}

	@Override
	public ConnectedSocket createConnection(TaskContext context) {
		TcpSelector result;
		try {
		    result = new TcpSelector(this, context);
		}
		catch (Exception e) {
			EngineLog.log(e, "Cannot create selector", 10, "osf2tcp");
			// Construction errors are not rethrown, so callers must handle a null connection.
			result = null;
		}
		return result;
	}

	@Override
	public String toString() {
		return "TCPSocketFactory from " + socketSystem;
	}

	public TcpSocketFactory(SocketFactory socketSystem) {
		this.socketSystem = socketSystem;
	}

	@Override
	public Source listen(ConnectContext connecting, TcpSocketAddress listenTo) {
		final TcpSelector selector = selectorOf(connecting);
		// The receiver is created even when there is no selector, so listen always returns a
		// Source; in that case the Source comes back already shut down.
		final SocketReceiver listenResult = new SocketReceiver(connecting, listenTo);
		if (selector == null) {
			listenResult.shutdownWithReason(StatusFactory.reasonOf(40102, "Cannot initialize socket system"));
		}
		else {
			final ListenOperation task = new ListenOperation(this, connecting.component, "Listen " + listenTo.address, listenResult, selector, listenTo);
			selector.defaultHandler.submit(task);
		}
		return listenResult;
	}

	private TcpSelector selectorOf(ConnectContext connecting) {
		// The cast assumes resolve gives back a TcpSelector or null for this factory.
		return (TcpSelector) connecting.component.resolve(this);
	}
}
