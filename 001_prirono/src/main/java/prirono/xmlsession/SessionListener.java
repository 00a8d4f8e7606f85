/*
 * Startable task that the manager notifies when it is ready and to which it passes incoming
 * packets.
 */
package prirono.xmlsession;

import prirono.StartableTask;
import prirono.xml.XmlElement;

public interface SessionListener extends StartableTask {
	public void onReady();

	public void onPacket(XmlElement packet);
}
