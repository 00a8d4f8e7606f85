package prirono.platform.android.dalvik;

import prirono.xml.XmlElement;

/**
 * Sends a network status message to the connected client.
 */

public class StatusForwarder implements Runnable {
	final DalvikSessionHandler s;
	private final NetworkStatus status;

	StatusForwarder(DalvikSessionHandler thisNode, NetworkStatus status){
		this.s = thisNode;
		this.status = status;
	}
	
	@Override
	public void run() {
		// Runs on the task context, so the message is built and sent outside the thread that
		// reported the change.
		XmlElement msg = s.buildStatusMessage(this.status);
		s.sendToConsumer(msg);
	}
}
