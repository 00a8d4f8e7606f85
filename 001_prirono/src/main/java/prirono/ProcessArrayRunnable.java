package prirono;

/**
 * Processes an array of connected sockets when run.
 *        
 */
public class ProcessArrayRunnable implements Runnable {
	final WorkerThread owner;
	private final ConnectedSocket[] items;

	@Override
	public void run() {
		// owner is kept but not used in the run.
		CallbackUtils.stopEach(items);
	}

	ProcessArrayRunnable(WorkerThread owner, ConnectedSocket[] items) {
		this.owner = owner;
		this.items = items;
	}
}
