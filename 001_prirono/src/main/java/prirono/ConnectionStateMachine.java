/*
 * Drives one HTTP connection from the callbacks of an OperationReadHttpHeaders, acting on its
 * state each time perform is called. State 0 reads a header and, if the LogFilter marks it
 * special, detaches and writes the header out through a StreamReader. State 1 either writes an
 * error body or switches the response to chunked encoding and tunnels the rest. State 2 runs
 * onDone and closes the transport. The onSuccess task re-adds this machine as the scheduler's
 * listener, and onFailure is a ResetTask built around the machine.
 */
package prirono;

import prirono.io.OctoBuffer;

public final class ConnectionStateMachine implements SourceListener {
	final ChannelWrapOperation     owner;

	private OperationReadHttpHeaders scheduler;
	
	private HttpHeaders connection;
	private Runnable    onDone;
	private LogFilter   policy;

	private final Runnable onSuccess;
	private final Runnable onFailure;
	
	private ListeningSocket transport;

	@Override
	public void perform() {
		if (!owner.isClosed()) {
			switch (scheduler.getState()) {
				case 0 :
					// A null header means none is ready yet; the machine stays registered and
					// tries again on the next call.
					connection = scheduler.readNextHeader(false);
					if (connection != null && policy.isSpecialKind(connection)) {
						Runnable callback = policy.accepts(connection) ? onSuccess : onFailure;
						// Detaching before the writer starts keeps further scheduler events away
						// from this machine while the header is written; onSuccess later registers
						// it again.
						scheduler.removeListener(this);

						StreamReader reader = new StreamReader(transport, connection.toWriteBuffer(), false);
						ChannelWrapOperation.handleIn(owner, reader);
						// The completion is wrapped in a CountedTask together with the inbound
						// counter, so the bytes this reader handles are counted before the chosen
						// callback runs.
						reader.setCompletion(new CountedTask(callback, ChannelWrapOperation.getInCounter(owner), reader));
						reader.start();
					}					
					break;
				case 1 :
					// Uses the header held from state 0 or from setConnection; state 1 needs one
					// to be present.
					if (policy.isIgnored(connection)) {
						// A null message leaves the machine registered and writes nothing.
						String errMsg = policy.describe(connection, scheduler, this, onFailure, transport);
						if (errMsg != null) {
							// Content-Length is the byte count from the platform default charset,
							// not the character count, so it matches the body bytes written below.
							connection.setContentLength(errMsg.getBytes().length);
							scheduler.removeListener(this);

							OctoBuffer buf = new OctoBuffer();
							buf.writeBytes(connection.toBytes());
							buf.writeBytes(errMsg.getBytes());

							StreamReader reader = new StreamReader(transport, buf, false);
							ChannelWrapOperation.handleIn(owner, reader);
							reader.setCompletion(onFailure);
							reader.start();
						}
					} else {
						// Switch the response to chunked encoding and tunnel the remaining data
						scheduler.removeListener(this);

						// The cast requires that the held header is a response header on this
						// path.
						HttpResponseHeader hdr = (HttpResponseHeader) connection;

						hdr.removeHeader(HttpHeaderName.CONTENT_LENGTH);
						hdr.setHeader(HttpHeaderName.TRANSFER_ENCODING, "chunked");
						hdr.setProtocol("HTTP/1.1");

						TunnelBodyWriter writer = new TunnelBodyWriter(this, connection.toWriteBuffer(), transport, onFailure, true);
						ChannelWrapOperation.handleIn(owner, writer);
	
						// The scheduler is wrapped twice, so every tunnelled byte is added to both
						// the inbound and the outbound counter of the owner.
						CountingStream src = new CountingStream(scheduler,             ChannelWrapOperation.getInCounter(owner));
						src = new CountingStream(src,ChannelWrapOperation.getOutCounter(owner));
						OperationTunnel tunnel = new OperationTunnel(src, writer);
						// The tunnel is told not to close its source, so the scheduler stays open
						// when the tunnel finishes.
						tunnel.closeSource = false;
						ChannelWrapOperation.handleIn(owner, tunnel);
	
						tunnel.start();
					}
					break;
				case 2 :
					// onDone runs before the listener is removed and the transport is closed.
					onDone.run();
					scheduler.removeListener(this);
					transport.close();
					break;
			}
		}
	}

	/**
	 * Static accessors let ChannelTask and other classes in the package reach private fields
	 * without instance getters.
	 */
	static OperationReadHttpHeaders getScheduler(ConnectionStateMachine machine) {
		return machine.scheduler;
	}

	public ConnectionStateMachine(ChannelWrapOperation owner, ListeningSocket transport, OperationReadHttpHeaders scheduler, Runnable onDone, LogFilter policy) {
		this.owner         = owner;
		this.onSuccess     = new ChannelTask(this);
		this.onFailure     = new ResetTask(this);
		this.transport     = transport;
		this.scheduler     = scheduler;
		this.onDone        = onDone;
		this.policy        = policy;
	}

	static ListeningSocket getTransport(ConnectionStateMachine machine) {
		return machine.transport;
	}

	static void setConnection(ConnectionStateMachine machine, HttpHeaders connection) {
		machine.connection = connection;
	}
}
