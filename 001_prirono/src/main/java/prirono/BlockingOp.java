/*
 * Managed operation that, once started, claims itself and hands its work to a HandshakeTask built
 * from its label, keeping that task in pending2. The static helpers let code in the package
 * replace the pending task, shut the operation down with a reason and deliver a result.
 */
package prirono;

/**
 * An operation that runs its work on a separate thread.
 */
public abstract class BlockingOp extends ManagedOperation {
	
	private OctoTask pending2;
	private String label;

	public BlockingOp(TaskContext context, String label) {
		super(context);
		this.label = label;
	}
	
	@Override
	protected final void onStart() {
		// The task is started only when claim succeeds.
		if (claim(this)) {
			pending2 = new HandshakeTask(this, label);
			pending2.start();
		}
	}
	
	static void setPending(BlockingOp op, OctoTask pending) {
		op.pending2 = pending;
	}
	
	public final String toString() {
		return "OpBlocking:" + label;
	}
	
	static boolean runOp(BlockingOp op, ShutdownReason reason) {
		return op.shutdownWithReason(reason);
	}
	
	static void handleResult(BlockingOp op, Object result) {
		op.onResult(result);
	}
	
	protected abstract ShutdownReason createOp();
}
