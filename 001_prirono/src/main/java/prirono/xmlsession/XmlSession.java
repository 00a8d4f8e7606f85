package prirono.xmlsession;

import prirono.StartableTask;
import prirono.xml.XmlElement;

/**
 * A stateful session that consumes xml packets and sends its own packets
 * to the consumer set with setConsumer.
 */
public interface XmlSession extends XmlHandler, StartableTask {
	/**
	 * Outgoing packets of the session go to this consumer.
	 */
	public void setConsumer(PacketConsumer sender);

	public void consume(XmlElement arg);
}
