/*
 * Runnable that looks up the handshake task's owner and runs the BlockingOp result handling on it.
 * It then runs the operation with the stored shutdown reason.
 */
package prirono;

public class HandshakeShutdownTask implements Runnable {

	final HandshakeTask owner;
	private final ShutdownReason kind;

	@Override
	public void run() {
		BlockingOp.handleResult(HandshakeTask.getOwner(this.owner),
				HandshakeTask.getOwner(this.owner));
		// Runs after handleResult, using the same owner and the kind given at construction.
		BlockingOp.runOp(HandshakeTask.getOwner(this.owner), this.kind);
	}

	@Override
	public String toString() {
		// The text names the resolved owner rather than the task itself.
		return "Shutdown for " + HandshakeTask.getOwner(this.owner);
	}

	HandshakeShutdownTask(final HandshakeTask owner, final ShutdownReason kind) {
		this.owner = owner;
		this.kind = kind;
	}
}
