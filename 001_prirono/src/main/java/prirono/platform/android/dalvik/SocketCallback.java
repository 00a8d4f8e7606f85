/*
 * Reacts to a connection on the launcher's source by building a DalvikSessionState from the owning
 * session's monitor, port listener, message bus and logger. The state is added as a child of the
 * session and then started.
 */
package prirono.platform.android.dalvik;

import prirono.PacketListener;
import prirono.ListeningSocket;
import prirono.io.OctoBuffer;

public class SocketCallback implements PacketListener {

	final ClientLauncher launcher;

	SocketCallback(ClientLauncher thisNode){
		this.launcher = thisNode;
	}

	@Override
	public void onPacket(OctoBuffer data, ListeningSocket socket) {
		DalvikSessionImpl dsess = ClientLauncher.sessionOf(this.launcher);
		
		// A null socket is logged and no session state is built for it.
		if(socket==null) {
			DalvikSessionImpl.loggerOf(dsess).log("RelayClient", "Got null socket");
			return;
		}
		DalvikSessionState dss = new DalvikSessionState(dsess.getContext(), socket, DalvikSessionImpl.monitorOf(dsess), DalvikSessionImpl.portListenerOf(dsess), DalvikSessionImpl.messageBusOf(dsess), DalvikSessionImpl.loggerOf(dsess));
		DalvikSessionImpl.attachTask(dsess, dss);
		// Starting after attaching makes the state a child before its onStart runs.
		dss.start();
	}
}
