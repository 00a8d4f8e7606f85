/*
 * Checks the prepare connection. If it is valid, the connected socket becomes a child of the core,
 * a shutdown-logging task is queued on it, and a reader and a writer are attached to send the
 * prepared request. Otherwise only the status text is logged.
 */
package prirono.session;

import prirono.ConnectingStream;
import prirono.ListeningSocket;
import prirono.io.InputSource;

public class PrepareConnectTask implements Runnable {
	final OctoSystemCore owner;
    private final ConnectingStream connecting;
	private final InputSource buffer;

	@Override
	public void run() {
    	if (connecting.isValid()) {
     		owner.logMessage("Prepare socket is connected. ",15,"josa2");
    		
    		ListeningSocket connectedStream = connecting.getConnectedStream();
    		OctoSystemCore.doAddChild(owner, connectedStream);
    		connectedStream.offer(new PrepareShutdownTask(this,connectedStream));
			
            // A single shared one-element array lets the reader and the writer see each other's
            // changes to startedAfterDrain.
            boolean[] startedAfterDrain=new boolean[1] ;
    		connectedStream.addListener(new PrepareSocketReader(this,startedAfterDrain,connectedStream));
    		connectedStream.addListener(new PrepareSocketWriter(this, buffer, connectedStream,startedAfterDrain));
    	} 
    	else {
     		owner.logMessage("Could not connect to prepare ipp: " + connecting.getStatusText(),15, "josa2");
    	}    		
	}

	PrepareConnectTask(OctoSystemCore __owner, ConnectingStream __connecting,
			InputSource __buffer) {
		this.owner = __owner;
		this.connecting = __connecting;
		this.buffer = __buffer;
	}

	// package access for the socket tasks
	static OctoSystemCore getOwner(PrepareConnectTask task) {
		return task.owner;
	}
}
