package prirono;

import prirono.io.InputSource;
import prirono.io.OctoBuffer;

/**
 * The sink of a tunnelled HTTP response body. It writes the response header to the transport, then
 * each piece of body it is handed as one chunk of chunked transfer encoding (or as it is, when not
 * chunked). Closing it writes the last chunk and lets the state machine read the next header; when
 * the transport fails first, the failure task runs.
 */
final class TunnelBodyWriter extends ChannelOperation implements StreamChannel {
	private final ConnectionStateMachine machine;
	private final OctoBuffer out;
	private final ListeningSocket transport;
	private final Runnable onFailure;
	private final boolean chunked;
	/**
	 * The single handler of this tunnel; a later addListener replaces it, and it is told to drain
	 * only once out is empty.
	 */
	private WriteHandler listener;
	/** Moves what waits on to the transport; once all is out, the tunnel may write again. */
	private final WriteHandler transportReady = new WriteHandler() {
		@Override
		public void drain() {
			// A partial flush leaves transportReady registered and does not wake the tunnel's own
			// handler.
			if (flushOut() && listener != null)
				listener.drain();
		}
	};

	TunnelBodyWriter(ConnectionStateMachine machine, OctoBuffer header, ListeningSocket transport, Runnable onFailure, boolean chunked) {
		super(transport.getContext());
		this.machine = machine;
		this.out = header;
		this.transport = transport;
		this.onFailure = onFailure;
		this.chunked = chunked;
		dependOn(transport);
		// The header starts going out at once; what the transport can't take stays in out and goes
		// on through transportReady.
		flushOut();
	}

	/** Writes what waits to the transport; true when nothing is left. */
	private boolean flushOut() {
		while (!out.isEmpty()) {
			// A write of 0 means the transport is full; transportReady resumes the flush when it
			// has room.
			if (transport.write(out) == 0) {
				transport.addListener(transportReady);
				return false;
			}
		}
		// This also runs when transportReady was never added.
		transport.removeListener(transportReady);
		return true;
	}

	@Override
	public TaskContext getContext() {
		return context;
	}

	@Override
	public int getBufferSize() {
		return transport.getBufferSize();
	}

	@Override
	public int write(InputSource data) {
		return writeLimited(data, data.readableBytes());
	}

	/** Takes up to limit bytes as one chunk, or nothing while earlier output still waits. */
	@Override
	public int writeLimited(InputSource data, int limit) {
		int count = Math.min(limit, data.readableBytes());
		// Returning 0 while earlier output waits leaves the caller's data unread, so new chunks
		// never overtake queued bytes.
		if (isClosed() || count <= 0 || !flushOut())
			return 0;
		byte[] piece = new byte[count];
		// The count actually read sets the chunk size, which may be less than asked.
		count = data.read(piece, 0, count);
		if (chunked) {
			// The chunk size is hex: 26 bytes give "1a", CRLF, the bytes, CRLF.
			out.writeString(Integer.toHexString(count));
			out.writeCrLf();
		}
		out.write(piece, 0, count);
		if (chunked)
			out.writeCrLf();
		// The chunk counts as taken even when part of it stays queued in out.
		flushOut();
		return count;
	}

	@Override
	public void addListener(WriteHandler handler) {
		listener = handler;
		// With nothing waiting the handler drains at once; otherwise transportReady calls it after
		// the flush.
		if (out.isEmpty())
			handler.drain();
	}

	@Override
	public void removeListener(WriteHandler handler) {
		if (listener == handler)
			listener = null;
	}

	@Override
	public void flush() {
		flushOut();
	}

	/** The body has ended: the last chunk goes out and the machine reads the next header. */
	public void shutdownOutput() {
		close();
	}

	@Override
	protected void onComplete() {
		// Removed first so no drain reaches the listener after completion; the flushOut below adds
		// it back if the last chunk can't all be written.
		transport.removeListener(transportReady);
		if (!isSuccessful()) {
			// On failure no last chunk is written and the next header is not read.
			onFailure.run();
			return;
		}
		if (chunked) {
			// "0", CRLF, CRLF is the zero-size last chunk with no trailers, which ends the chunked
			// body.
			out.writeString("0");
			out.writeCrLf();
			out.writeCrLf();
		}
		flushOut();
		// Registering the machine with its scheduler lets it go on to read the next header.
		ConnectionStateMachine.getScheduler(machine).addListener(machine);
	}
}
