/*
 * Handles the XML session that the relay client opens. An "open" message passes the client's
 * osaport to the state's port listener and records whether the client wants network events. If it
 * does and a monitor exists, the handler registers for changes and immediately sends the current
 * status. Later changes are sent as nwstatus messages through StatusForwarder on scheduleMT. The
 * constructor registers a ShutdownRequest on the message bus, so firing the bus sends
 * shutdownclient.
 */
package prirono.platform.android.dalvik;

import prirono.TaskContext;
import prirono.io.AttributeParser;
import prirono.io.CodecException;
import prirono.io.OneShotListener;
import prirono.xml.XmlElement;
import prirono.xmlsession.AbstractXmlSession;

public final class DalvikSessionHandler extends AbstractXmlSession implements NetworkStatusListener {
	final DalvikSessionState owner;

	public DalvikSessionHandler(DalvikSessionState thisNode, TaskContext ctx, OneShotListener messageBus){
		super(ctx);
		this.owner = thisNode;
		messageBus.add(new ShutdownRequest(this));
	}

	@Override
	protected void dispatch(XmlElement elem) {
		String cmd = elem.getAttribute("cmd", "");
		if("open".equals(cmd)){
			try{
				// A parse failure in either attribute stops handling after a log line. If only
				// sendnwevents is bad, the port has already been reported.
				final int osaport = AttributeParser.getInt(elem, "osaport");
				DalvikSessionState.portListenerOf(this.owner).accept(osaport);
				DalvikSessionState.setConnected(this.owner, AttributeParser.getBoolean(elem, "sendnwevents", false));
			}
			catch(CodecException e){
				DalvikSessionState.loggerOf(this.owner).log("dalviksc", "Error parsing open msg: "+elem);
				return;
			}

			if(DalvikSessionState.isConnected(this.owner)){
				if(DalvikSessionState.statusListenerOf(this.owner)!=null){
					DalvikSessionState.statusListenerOf(this.owner).addListener(this);

					XmlElement msg = buildStatusMessage(DalvikSessionState.statusListenerOf(this.owner).getNetworkStatus());
					this.sendToConsumer(msg);
				}
			}
		}
		else{
			DalvikSessionState.loggerOf(this.owner).log("dalviksc", "Received unknown cmd: "+cmd);
		}
	}
	
	protected XmlElement buildStatusMessage(NetworkStatus nwStatus){
		XmlElement msg = new XmlElement("e");
		msg.setAttribute("cmd", "nwstatus");
		msg.setAttribute("state", nwStatus.state);
		msg.setAttribute("detailedstate", nwStatus.detailedState);
		msg.setAttribute("type", nwStatus.type);
		msg.setAttribute("subtype", nwStatus.subtype);
		
		return msg;
	}

	@Override
	public void onStatusChanged(NetworkStatus newStatus) {
		// Changes that arrive after close are dropped. Otherwise the message is built and sent
		// later through scheduleMT, not inside this call.
		if(this.isClosed())
			return;
		
		Runnable r = new StatusForwarder(this, newStatus);
		this.getContext().scheduleMT(r);
	}
	
}
