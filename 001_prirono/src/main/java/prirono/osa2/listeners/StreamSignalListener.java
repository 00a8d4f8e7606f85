package prirono.osa2.listeners;

import prirono.xml.XmlNode;

/**
 * Receives the signals of a stream.
 */
public interface StreamSignalListener {
	/**
	 * type names the signal; data holds its XML content.
	 */
	void gotStreamSignal(String type, XmlNode data);
}
