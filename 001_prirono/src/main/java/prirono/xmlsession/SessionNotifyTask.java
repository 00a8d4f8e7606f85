/*
 * Calls onReady on each session registered with the manager, looping over an array of the session
 * map's values.
 */
package prirono.xmlsession;

public class SessionNotifyTask implements Runnable {
	final XmlSessionManager manager;

	public void run() {
		Object[] data = XmlSessionManager.getSessions(manager).valuesArray();
		for (int i = 0; i < data.length; i++)
			((SessionListener) data[i]).onReady();
	}

	SessionNotifyTask(XmlSessionManager manager) {
		super();
		this.manager = manager;
	}

}
