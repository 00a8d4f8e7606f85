/*
 * Receives the client's port, stores it as the session state, then runs the session's onReady
 * callback.
 */
package prirono.platform.android.dalvik;

import prirono.IntListener;

public class PortListener implements IntListener {
	final DalvikSessionImpl owner;

	PortListener(DalvikSessionImpl thisNode){
		this.owner = thisNode;
	}
	
	@Override
	public void accept(int port) {
		DalvikSessionImpl.setState(this.owner, port);
		DalvikSessionImpl.onReadyOf(this.owner).run();
	}
}
