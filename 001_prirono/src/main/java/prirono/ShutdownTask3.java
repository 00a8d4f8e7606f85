package prirono;

public class ShutdownTask3 implements Runnable {

	final ShutdownCoordinator owner;
	private final ShutdownReason kind;

	@Override
	public void run() {
		BlockingOp.handleResult(ShutdownCoordinator.getOperation(this.owner),
				ShutdownCoordinator.getOperation(this.owner));
		BlockingOp.runOp(ShutdownCoordinator.getOperation(this.owner), this.kind);
	}

	@Override
	public String toString() {
		return "Shutdown for " + ShutdownCoordinator.getOperation(this.owner);
	}

	ShutdownTask3(final ShutdownCoordinator owner, final ShutdownReason kind) {
		this.owner = owner;
		this.kind = kind;
	}
}
