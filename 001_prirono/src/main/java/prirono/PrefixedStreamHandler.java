/*
 * Handles a stream to a prefixed subport, answering with a two-byte prefix when the request has an
 * attribute; onStart switches to a new PrefixStream when the subport or target differs.
 */
package prirono;

import prirono.io.OctoBuffer;

/**
 * 
 * A {@link PrefixedStreamHandler} is a request handler that writes a
 * two-byte port prefix in its response when the request uses a prefix.
 */
public class PrefixedStreamHandler extends SocketReceiver {
	final PrefixStream request;
	private final int[] prefix;
	final boolean usePrefix;

	@Override
	public void onPacket(OctoBuffer send, ListeningSocket conn) {
		// Without a buffer, the request's prefix goes into a fresh two-byte buffer passed on
		// unsent; a supplied buffer is written to the socket directly.
		if (usePrefix)
			if (send == null) {
				send = new OctoBuffer(2);
				send.writeShort(request.prefix);
			} else {
				if (send.available() != 2)
					Assert.checkSoft(false, "prirono.socket3.stream.SocketAddressPrefixstream.java(SocketAddressPrefixstream.java:227)");

				// A short write finishes the connection and skips the superclass handling.
				if (conn.write(send.copyRemaining()) != 2) {
					EngineLog.logInfo("Could not write 2 bytes of prefix response on " + conn, 12, "socksys");

					conn.onFinish();

					return;
				}
			}

		super.onPacket(send, conn);
	}

	@Override
	protected void onStart(AbstractAddress target) {
		int subport = prefix[0];
		if (subport != request.prefix || !target.equals(request.parent))
			super.onStart(new PrefixStream((Endpoint) target, subport, request.properties));
	}

	PrefixedStreamHandler(PrefixStream request, ConnectContext context, Endpoint target, int[] prefix) {
		super(context, target);
		this.request = request;
		this.prefix = prefix;

		this.usePrefix = request.hasAttribute();
	}

}
