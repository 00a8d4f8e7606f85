/*
 * Chooses a handler for each XML session the client opens. Type "dalvik" gets a
 * DalvikSessionHandler wired to the state's message bus. Any other type is logged and given an
 * UnsupportedSessionHandler.
 */
package prirono.platform.android.dalvik;

import prirono.collections.ObjectMap;
import prirono.xmlsession.AbstractXmlSession;
import prirono.xmlsession.SessionFactory;
import prirono.xmlsession.XmlSession;

public class SessionTypeFactory implements SessionFactory {
	final DalvikSessionState owner;

	@Override
	public XmlSession createSession(final String type, final ObjectMap httpHeaders) {
		AbstractXmlSession res;
		
		// The type must be non-null, and the match is exact and case-sensitive.
		if(type.equals("dalvik")){
			res = new DalvikSessionHandler(owner, owner.getContext(), DalvikSessionState.messageBusOf(this.owner));
		}
		else{
			DalvikSessionState.loggerOf(this.owner).log("dalviksc", "Client is trying to open unknown session type: "+type);
			res = new UnsupportedSessionHandler(owner, owner.getContext());
		}
		final AbstractXmlSession res2 = res;
		
		return res2;
	}

	SessionTypeFactory(DalvikSessionState thisNode){
		this.owner = thisNode;
	}
}
