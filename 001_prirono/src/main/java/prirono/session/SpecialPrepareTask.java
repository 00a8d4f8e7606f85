/*
 * Queued task that logs, then passes the url, port, timeout and token captured at construction
 * straight to the system core's prepare method; no value is checked or converted here.
 */
package prirono.session;

/**
 * Calls the special prepare method of the system core.
 *
 */
public class SpecialPrepareTask implements Runnable {
	final prirono.session.OctoSystem system;
	private final String url;
	private final int port;
	private final long timeout;
	private final String token;
	SpecialPrepareTask(OctoSystem system, String url, int port, long timeout, String token) {
		this.system = system;
		this.url = url;
		this.port = port;
		this.timeout = timeout;
		this.token = token;
	}
	@Override
	public void run() {
		this.system.core.logMessage("Calling special prepare method.", 15, "oswrap");
		this.system.core.prepare(url, port, timeout, token);
	}

}
