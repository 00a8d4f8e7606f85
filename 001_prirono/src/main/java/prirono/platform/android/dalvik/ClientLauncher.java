/*
 * Launches the external RelayClient process once the session's ConnectionTask holds a valid
 * listening source. It attaches a SocketCallback so that incoming connections build session state.
 * It passes the source's port as a -dalvikport argument and starts the process in the session's
 * path. Both the source and a ChildProcess watcher are registered with the session through
 * trackTask.
 */
package prirono.platform.android.dalvik;

import java.io.File;
import java.io.IOException;

import prirono.Source;
import prirono.io.ChildProcess;

public class ClientLauncher implements Runnable {
	final DalvikSessionImpl owner;

	ClientLauncher(DalvikSessionImpl thisNode){
		this.owner = thisNode;
	}
	
	@Override
	public void run() {
		// Nothing is started if the session is already closed.
		if(owner.isClosed())
			return;
		
		// If the watcher is not valid, no port was bound. The session fails from the watcher's
		// status and no process is started.
		if(!DalvikSessionImpl.processWatcherOf(this.owner).isValid()){
			DalvikSessionImpl.failOnStatus(this.owner, DalvikSessionImpl.processWatcherOf(this.owner), "Dalvik XML port binder");
			DalvikSessionImpl.loggerOf(this.owner).log("RelayClient", "Couldn't find a port to bind to");
			return;
		}
		
		Source lso = DalvikSessionImpl.processWatcherOf(this.owner).getCurrent();
		lso.attach(new SocketCallback(this));
		DalvikSessionImpl.trackTask(this.owner,  lso);
		
		String portArg = "-dalvikport:"+lso.getInput().getAddressType().getPort();
		String[] sa = {"./RelayClient", portArg};
		
		File dir = new File(DalvikSessionImpl.pathOf(this.owner));
		
		Process process;
		try {
			process = Runtime.getRuntime().exec(sa, null, dir);
		} catch (IOException e) {
			DalvikSessionImpl.failWith(this.owner, 40029);
			DalvikSessionImpl.loggerOf(this.owner).log("RelayClient", "Error starting relay client: "+e.getMessage());
			return;
		}
		
		ChildProcess watcher = new ChildProcess(this.owner.getContext(), process, 15000L, 2000);
		DalvikSessionImpl.trackTask(this.owner,  watcher);
	}

	static DalvikSessionImpl sessionOf(ClientLauncher launcher) {
		return launcher.owner;
	}
}
