/*
 * Runnable that, when run, passes the stored ids to the dispatcher's unregisterPrefixes in a
 * single call.
 */
package prirono;

public class IntArrayTask implements Runnable {
	private final StreamPrefixDispatcher dispatcher;
    private final int[] ids;
    
	IntArrayTask(StreamPrefixDispatcher stackContainer, int[] ids) {
		super();
		this.dispatcher = stackContainer;
		this.ids = ids;
	}

	public void run() {
		dispatcher.unregisterPrefixes(ids);
	}
}
