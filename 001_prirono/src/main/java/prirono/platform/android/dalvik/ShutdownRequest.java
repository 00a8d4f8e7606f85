/*
 * Task that each DalvikSessionHandler registers on the message bus. Running it sends a
 * shutdownclient command to that handler's consumer.
 */
package prirono.platform.android.dalvik;

import prirono.Task;
import prirono.xml.XmlElement;

public class ShutdownRequest implements Task {
	final DalvikSessionHandler session;

	@Override
	public void run() {
		XmlElement msg = new XmlElement("e").setAttribute("cmd", "shutdownclient");
		this.session.sendToConsumer(msg);
	}
	ShutdownRequest(DalvikSessionHandler thisNode){
		this.session = thisNode;
	}
}
