package prirono;

public class ResetTask implements Runnable {
	final ConnectionStateMachine owner;

	ResetTask(ConnectionStateMachine owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		/* Let go of the socket we signalled on */
		ConnectionStateMachine.setConnection(owner, null);

		// The connection is cleared before the machine listens again for the next header.
		ConnectionStateMachine.getScheduler(owner).addListener(owner);
	}
}
