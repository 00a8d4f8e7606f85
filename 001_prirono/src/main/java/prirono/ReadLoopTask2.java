package prirono;

public class ReadLoopTask2 extends CancelableRunnable {

	final ReadLoop connection;

	ReadLoopTask2(ReadLoop connection, TaskQueue queue) {
		super(queue);
		this.connection = connection;
	}

	// Handles pending data and reads more until nothing is left, then re-registers the read handler.
	@Override
	protected void execute() {
		
		// Loops while buffered data can be filled and handled; otherwise it reads at most 32768
		// bytes per round.
		for(;;) {
			
			if(ReadLoop.pendingData(connection) != null && ReadLoop.tryFill(connection) && ReadLoop.handleData(connection)) {
				continue;
			}
			
			if(ReadLoop.isDone(connection) || ReadLoop.pendingData(connection) == null) {
				break;
			}
			
			// A read of zero bytes ends the loop.
			if(ReadLoop.readChunk(connection, 32768) == 0) {
				break;
			}
			
			ReadLoop.setClosing(connection, true);
		}
		
		// Re-registers the read handler only while still open, with data pending, and with no
		// handler set.
		if(ReadLoop.isDone(connection) == false && ReadLoop.pendingData(connection)  != null && ReadLoop.getChannel(connection).isConnected() == false) {
			ReadLoop.getChannel(connection).addListener(ReadLoop.getReadHandler(connection));
		}
		
	}
}
