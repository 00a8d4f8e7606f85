package prirono;

/**
 * A {@link Runnable} reporting the owner's socket status as failure to its context,
 * unless it was already reported.
 *
 */
public class ReportSocketRunnable implements Runnable {
	final SocketReport owner;

	@Override
	public void run() {
		// The failure is reported at most once, and only if nothing was reported yet.
		if (!SocketReport.isReported(owner))
			owner.context.fail(SocketReport.buildFailure(owner, SocketReport.getStatus(owner), "socket"));
	}

	ReportSocketRunnable(SocketReport owner) {
		this.owner = owner;
	}
}
