/*
 * When run, logs the prepare socket's status text through the OctoSystemCore reached via its
 * PrepareConnectTask.
 */
package prirono.session;

import prirono.ListeningSocket;

public class PrepareShutdownTask implements Runnable {
   	final PrepareConnectTask owner;
    private final ListeningSocket socket;

	@Override
	public void run() {
    	owner.owner.logMessage("Prepare socket shut down. "+socket.getStatusText(),15,"josa2");
	}

	PrepareShutdownTask(PrepareConnectTask __owner, ListeningSocket __socket) {
		this.owner = __owner;
		this.socket = __socket;
	}
}
