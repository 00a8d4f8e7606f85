package prirono.session;

import prirono.io.CodecException;
import prirono.xml.XmlElement;
import prirono.xml.XmlNode;

/**
 * Objectification of a streamsignal element.
 * 
 * @see prirono.osa2.listeners.StreamSignalListener
 */
public final class StreamSignal {
	/**
	 * The signal type.
	 */
	public final String type;
	
	/**
	 * The xml callback target.
	 */
	public final String callback;
	
	/**
	 * The single child of the data element, or null if there is no data element.
	 */
	public final XmlNode data;
	
	/**
	 * Returns a cmd=streamsignal element which can be used for requesting the callback of this class.
	 * @param playerBuffer the player's buffer position, -1 if unknown.
	 */
	public XmlElement toRequest(long playerBuffer) {
		XmlElement e = new XmlElement("e").setAttribute("cmd", "streamsignal");
		if (this.callback != null) {
			e.setAttribute("xmlcallback", this.callback);
		}
		// -1 means unknown and leaves playerbuffer out, so toRequest() sends only cmd and
		// xmlcallback.
		if (playerBuffer != -1) {
			e.setAttribute("playerbuffer", String.valueOf(playerBuffer));
		}
		return e;
	}
	
	public StreamSignal(XmlNode source) throws CodecException {
		this.type = source.getRequiredAttribute("type");
		// Type is read as a required attribute; a missing xmlcallback leaves callback null. The
		// constructor declares CodecException for failures.
		this.callback = source.getAttribute("xmlcallback", null); 	
		XmlNode data = source.getSingleChild("data", null);
		if(data == null) {
			this.data = null;
		} else {
			// With a data element present, only its single child is kept.
			this.data = data.getOnlyChild();
		}
	}
	
	/**
	 * Returns a cmd=streamsignal element without a player buffer position.
	 */
	public XmlElement toRequest() {
		return toRequest(-1L);
	}
}
