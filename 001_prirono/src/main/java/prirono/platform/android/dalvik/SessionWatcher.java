/*
 * Queued on the listening socket by DalvikSessionState. When run, it calls the session manager's
 * onFinish and then startNotify, in that order.
 */
package prirono.platform.android.dalvik;

import prirono.xmlsession.XmlSessionManager;

public class SessionWatcher implements Runnable{
	private final XmlSessionManager monitor;

	SessionWatcher(DalvikSessionState thisNode, XmlSessionManager monitorNode){
		this.owner = thisNode;
		this.monitor = monitorNode;
	}
	
	final DalvikSessionState owner;
	
	@Override
	public void run() {
		monitor.onFinish();
		monitor.startNotify();
	}
}
