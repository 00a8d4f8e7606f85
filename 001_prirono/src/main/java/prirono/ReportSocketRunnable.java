package prirono;

/**
 * A {@link Runnable} reporting the owner's socket status as failure to its context,
 * unless it was already reported.
 *
 */
public class ReportSocketRunnable implements Runnable {
	final OperationReadHttpHeaders owner;

	@Override
	public void run() {
		// The failure is reported at most once, and only if nothing was reported yet.
		if (!OperationReadHttpHeaders.isEndOfStream(owner))
			owner.post(OperationReadHttpHeaders.createTask(owner, OperationReadHttpHeaders.getChannel(owner), "socket"));
	}

	ReportSocketRunnable(OperationReadHttpHeaders owner) {
		this.owner = owner;
	}
}
