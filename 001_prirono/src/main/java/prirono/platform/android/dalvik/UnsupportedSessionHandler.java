/*
 * Handler for unrecognised session types. It fails with 40104 in its constructor and ignores every
 * dispatched message.
 */
package prirono.platform.android.dalvik;

import prirono.TaskContext;
import prirono.xml.XmlElement;
import prirono.xmlsession.AbstractXmlSession;

public final class UnsupportedSessionHandler extends AbstractXmlSession {
	final DalvikSessionState owner;

	public UnsupportedSessionHandler(DalvikSessionState thisNode, TaskContext ctx){
		super(ctx);
		this.owner = thisNode;
		this.fail(40104);
	}

	@Override
	protected void dispatch(XmlElement elem) {
		
	}
	
}
