/*
 * Runs after the greeting read on an accepted connection: the first two bytes name a subport,
 * whose callback is looked up in the dispatcher's prefix map and given the connection. A failed
 * read, an unbound subport or a mismatch with the expected port finishes the connection instead.
 */
package prirono;

import prirono.io.OctoBuffer;

/**
 * Reads the subport greeting on a listening socket and then hands the socket off to the
 * callback bound on that subport.
 *
 */
public class SubportGreetingHandler implements Runnable {
	final StreamPrefixDispatcher owner;
	private final OperationRead reader;
	private final ListeningSocket connection;
	private final int expectedPort;

	SubportGreetingHandler(StreamPrefixDispatcher owner, OperationRead reader, ListeningSocket connection, int expectedPort) {
		this.owner = owner;
		this.reader = reader;
		this.connection = connection;
		this.expectedPort = expectedPort;
	}

	@Override
	public void run() {
		if (!reader.isSuccessful()) {
			if (StreamPrefixDispatcher.getOwner(owner).settings.logEnabled)
				EngineLog.logInfo(connection.getInput() + " --> " + StreamPrefixDispatcher.getAddress(owner) + ": couldn't read port number: " + reader.getFailureReason(), 15, "socksys");

			connection.onFinish();
		} else {
			OctoBuffer portinit = reader.getBuffer();
			// The subport is read as a signed short; the 0xffff mask below compares it as
			// unsigned, so bytes 0xFFFE, read as -2, match an expected port of 65534.
			short subPort = portinit.getShortAt(0);

			Object res;

			// Only the map lookup runs under the dispatcher's lock; the callback is used after it
			// is released.
			synchronized (StreamPrefixDispatcher.getLock(owner)) {
				res = StreamPrefixDispatcher.getPrefixMap(owner).get(Short.valueOf(subPort));
			}

			PrefixCallback callback = res instanceof PrefixCallback ? (PrefixCallback) res : null;
			if (callback != null) {
				if (expectedPort >= 0) {
					if ((0xffff & subPort) != expectedPort) {
						EngineLog.logInfo("Aborting " + connection.getInput() + " --> " + StreamPrefixDispatcher.getAddress(owner) + ": " + "We autogreeted " + expectedPort + " but they sent " + subPort, 15, "socksys");
						
						connection.onFinish();
						
						return;
					}

					// With an expected port, no greeting buffer is passed on to tryStart.
					portinit = null;
				}

				connection.tryStart(callback.component, portinit, callback);
			} else {
				if (StreamPrefixDispatcher.getOwner(owner).settings.logEnabled)
					EngineLog.log(res, "Rejecting " + connection.getInput() + " --> " + StreamPrefixDispatcher.getAddress(owner) + ": " + "no listener bound on subport " + subPort, 15, "socksys");

				connection.onFinish();
			}
		}
	}
}
