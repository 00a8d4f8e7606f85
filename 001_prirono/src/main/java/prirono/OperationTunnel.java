package prirono;

import prirono.io.AbstractTextAppender;
import prirono.io.CharBuilder;
import prirono.io.OctoBuffer;

/**
 * Reads bytes from a source and pushes them on to a sink.
 * Shuts down when the source has reached end-of-file.
 */
public final class OperationTunnel extends ChannelOperation implements SourceListener, WriteHandler {

	private final EventSource source;
	private final int bufferSize;
	private final StreamChannel sink;

	private final OctoBuffer buffer;

	/** An idle timeout in milliseconds, re-armed through {@link #setTimeout(int)} before data is moved, when not zero. */
	public int pendingBytes;

	private boolean closed;
	private long totalBytes = 0;
	private OperationTunnel peer = null;
	/**
	 * If set to false, cancelling a tunnel without a peer will not close the source.
	 */
	public boolean closeSource = true;

	public AbstractTextAppender describe(AbstractTextAppender result) {
		result.appendString("Tunnel ");
		if(source instanceof ListeningSocket) result.appendTo(((ListeningSocket)source).getInput());
		else result.appendObject(source);
		result.appendString(" -> ");
		if(sink instanceof ListeningSocket) result.appendTo(((ListeningSocket)sink).getInput());
		else result.appendObject(sink);
		return result;
	}

	/**
	 * @param readAtLeast minimal buffer size
	 * @param source the source to read from
	 * @param sink the sink to write to
	 */
	public OperationTunnel(EventSource source, int readAtLeast, StreamChannel sink) {
		this(source, readAtLeast, null, sink);
	}

	public OperationTunnel(EventSource source, StreamChannel sink) {
		// 0xff0 is 4080 bytes.
		this(source, 0xff0, sink);
	}

	public OperationTunnel(EventSource source, int readAtLeast, OctoBuffer initialBuffer, StreamChannel sink) {
		super(source.getComponent());
		if(sink.getContext() != context) Assert.check(false, "prirono.syncexec2.operations.OperationTunnel.java(OperationTunnel.java:64)");
		if(initialBuffer == null) initialBuffer = new OctoBuffer(readAtLeast);
		this.source = source;

		// The effective limit is never smaller than the initial buffer's capacity.
		bufferSize = Math.max(readAtLeast, initialBuffer.capacity());

		this.sink = sink;
		buffer = initialBuffer;
		dependOn(source);
		dependOn(sink);
	}

	@Override
	public void perform() {
		int res;
		// Requests room for at most bufferSize bytes minus what is already buffered, so the buffer
		// never grows past bufferSize while the sink is slow.
		res = source.readBounded(buffer, bufferSize-buffer.available());
		if(res != 0) {
			// Negative means end-of-file. The whole cycle shuts down only when this tunnel has no
			// peer or the peer has already closed. Otherwise only the sink's output is shut, so
			// the peer can still finish its own direction.
			if(res < 0) {
				source.removeListener(this);
				closed = true;
				if(peer == null || peer.closed) { // shut down entire cycle
					EngineLog.logInfo("Shut down "+this+ ": end-of-file reached", 15, "tunnel");
					shutdown(40001);
				} else
				sink.flush(); // one-way socket pair: shut down sink only, let other tunnel report its own finishing
			} else {
				totalBytes += res;
				if(buffer.isEmpty()) Assert.check(false, "Got "+res+" bytes from "+source+", but buffer is still empty!");

				// Pending bytes are applied before any write, so they always take effect before
				// data moves on to the sink.
				flushPending();
				do {
					// A zero-byte write means the sink is full. Reading pauses and the sink
					// listener takes over; drain() later swaps the listeners back.
					if(sink.write(buffer) == 0) {
						source.removeListener(this);
						sink.addListener(this);
						return;
					}
				} while(!buffer.isEmpty());
			}
		}
	}

	private void flushPending() {
		if(pendingBytes != 0) setTimeout(pendingBytes);
	}

	@Override
	protected void onReady() {
		flushPending();

		// A full buffer must drain first, so the sink is listened to. Otherwise the source is
		// listened to.
		if(buffer.available() >= bufferSize) sink.addListener(this);
		else source.addListener(this);
	}

	@Override
	public void drain() {
		flushPending();
		while(sink.write(buffer)!=0) {
			if(buffer.isEmpty()) {
				sink.removeListener(this);
				source.addListener(this);
				return;
			}
		}
	}

	@Override
	protected void cancel() {
		//unlisten
		source.removeListener(this);
		// A running peer is closed instead of closing anything here directly. Otherwise this
		// tunnel closes the peer's sink (or the source when there is no peer and closeSource is
		// set), then its own sink.
		if(peer != null && peer.isRunning()) peer.close();
		else {
			if(peer != null) peer.closeSink();
			else if(closeSource) source.onFinish();

			closeSink();
		}
	}

	private void closeSink() {
		// After end-of-file, the remaining buffered data is handed to the careful closer rather
		// than dropped by a plain close.
		if(closed) CarefulSocketCloser.closeWithBuffer(sink, buffer);
		else sink.onFinish();
	}

	@Override
	public String toString() {
		final CharBuilder result = new CharBuilder();
		describe(result);
		return result.toString();
	}
}
