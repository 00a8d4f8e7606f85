package prirono.xmlsession;

import prirono.collections.ObjectMap;

public interface SessionFactory {
	/** Options key under which the open packet is stored. */
	Object packetKey = 6;
	
	public XmlSession createSession(String type, ObjectMap options);
}
