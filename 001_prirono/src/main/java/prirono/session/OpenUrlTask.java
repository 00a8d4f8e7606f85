/*
 * Queued task that carries the url, user, secret, extra string and both flags unchanged into the
 * core's addPlayer call, in the same order in which the constructor received them.
 */
package prirono.session;

/**
 * Passes its arguments on to the system core.
 */
public class OpenUrlTask implements Runnable {
	final OctoSystem owner;
	private final String url;
	private final String user;
	private final String secret;
	private final String extra;
	private final boolean secure;
	private final boolean flag;
	OpenUrlTask(OctoSystem owner, String url, String user, String secret, String extra, boolean secure, boolean flag) {
		this.owner = owner;
		this.url = url;
		this.user = user;
		this.secret = secret;
		this.extra = extra;
		this.secure = secure;
		this.flag = flag;
	}
	
	@Override
	public void run() {
		this.owner.core.addPlayer(this.url, this.user, this.secret, this.extra, this.secure, this.flag);
	}
}
