package prirono;

public class ReadLoopTask2 extends CancelableRunnable {

	final OperationReadHttpHeaders connection;

	ReadLoopTask2(OperationReadHttpHeaders connection, TaskQueue queue) {
		super(queue);
		this.connection = connection;
	}

	// Handles pending data and reads more until nothing is left, then re-registers the read handler.
	@Override
	protected void execute() {
		
		// Loops while buffered data can be filled and handled; otherwise it reads at most 32768
		// bytes per round.
		for(;;) {
			
			if(OperationReadHttpHeaders.pendingData(connection) != null && OperationReadHttpHeaders.tryFill(connection) && OperationReadHttpHeaders.handleData(connection)) {
				continue;
			}
			
			if(OperationReadHttpHeaders.isDone(connection) || OperationReadHttpHeaders.pendingData(connection) == null) {
				break;
			}
			
			// A read of zero bytes ends the loop.
			if(OperationReadHttpHeaders.readChunk(connection, 32768) == 0) {
				break;
			}
			
			OperationReadHttpHeaders.setClosing(connection, true);
		}
		
		// Re-registers the read handler only while still open, with data pending, and with no
		// handler set.
		if(OperationReadHttpHeaders.isDone(connection) == false && OperationReadHttpHeaders.pendingData(connection)  != null && OperationReadHttpHeaders.getChannel(connection).isConnected() == false) {
			OperationReadHttpHeaders.getChannel(connection).addListener(OperationReadHttpHeaders.getReadHandler(connection));
		}
		
	}
}
