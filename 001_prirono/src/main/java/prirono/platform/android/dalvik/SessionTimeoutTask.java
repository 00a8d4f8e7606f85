package prirono.platform.android.dalvik;

import prirono.ChildShutdown;

public class SessionTimeoutTask implements Runnable {
	final DalvikSessionImpl owner;
	private final String name;

	@Override
	public void run() {
		// Ask the client to shut down, then shut this session down after 10 seconds.
		DalvikSessionImpl.messageBusOf(this.owner).fire();

		DalvikSessionImpl.scheduleAfter(this.owner, 10000, DalvikSessionImpl.onShutdown(this.owner, new ChildShutdown(this.name)));
	}

	SessionTimeoutTask(DalvikSessionImpl thisNode, String name){
		this.owner = thisNode;
		this.name = name;
	}
}
