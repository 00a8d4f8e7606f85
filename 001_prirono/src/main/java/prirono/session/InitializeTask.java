package prirono.session;

/**
 * Logs the call, stores the getInfo flag and starts the controlled session.
 *
 */
public class InitializeTask implements Runnable {
	final StreamController owner;
	private final boolean getInfo;
	
	InitializeTask(StreamController owner, boolean getInfo) {
		this.owner = owner;
		this.getInfo = getInfo;
	}
	
	@Override
	public void run() {
		StreamController.getCore(this.owner).logMessage("User called initialize. with getInfo: " + this.getInfo, 15, "stmplw");   			
		// The getInfo flag is stored before start() so the session sees it while starting.
		StreamController.getCore(this.owner).seekAllowed = this.getInfo;
		StreamController.getCore(this.owner).start();
	}
}
