package prirono.xmlsession;

import prirono.xml.XmlElement;

/**
 * A handler that can consume an xml element.
 */
public interface PacketConsumer {
	/**
	 * Receives one xml element.
	 */
	public void consume(XmlElement arg);


}
