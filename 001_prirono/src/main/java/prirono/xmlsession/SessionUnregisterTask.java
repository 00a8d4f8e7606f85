/*
 * Cleanup task that removes the given session id from the manager's session map when run.
 */
package prirono.xmlsession;

public class SessionUnregisterTask implements Runnable {
	final XmlConnectSession session;
	private final XmlSessionManager manager;
	private final String sessionId;
	
	SessionUnregisterTask(XmlConnectSession session, XmlSessionManager manager, String sessionId) {
		this.session = session;
		this.manager = manager;
		this.sessionId = sessionId;
	}
	
	public void run() {
		manager.unregister(sessionId);
	}
}
