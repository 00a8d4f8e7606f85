/*
 * Task that drives reading on a header-reading connection. It alternates between handing pending
 * data to the read handler and pulling more raw bytes, and stops when there is nothing more to
 * read.
 */
package prirono;

public class HeaderReadLoopTask extends CancelableRunnable {

	final OperationReadHttpHeaders connection;

	HeaderReadLoopTask(OperationReadHttpHeaders connection, TaskQueue queue) {
		super(queue);
		this.connection = connection;
	}

	// Handles pending data and reads more until nothing is left, then listens on the channel again.
	@Override
	protected void execute() {
		
		for(;;) {
			
			// As long as a handler exists, data is pending and the handler reports progress, the
			// loop offers the data again without reading.
			if(OperationReadHttpHeaders.getReadHandler(connection) != null && OperationReadHttpHeaders.hasPendingData(connection) && OperationReadHttpHeaders.tryInvokeReadHandler(connection)) {
				continue;
			}
			
			// Stops when the connection has ended or no handler is left to consume data.
			if(OperationReadHttpHeaders.checkEnded(connection) || OperationReadHttpHeaders.getReadHandler(connection) == null) {
				break;
			}
			
			// Reads up to 32768 bytes; a zero count means nothing arrived, so the loop ends.
			if(OperationReadHttpHeaders.readRaw(connection, 32768) == 0) {
				break;
			}
			
			// Marks the new bytes as pending so the next pass offers them to the handler.
			OperationReadHttpHeaders.setPending(connection, true);
		}
		
		// If reading is still wanted but the channel has no read handler, the stall handler is
		// installed so the channel calls back when data arrives.
		if(OperationReadHttpHeaders.checkEnded(connection) == false && OperationReadHttpHeaders.getReadHandler(connection)  != null && OperationReadHttpHeaders.getChannel(connection).isConnected() == false) {
			OperationReadHttpHeaders.getChannel(connection).addListener(OperationReadHttpHeaders.getStallHandler(connection));
		}
		
	}
}
