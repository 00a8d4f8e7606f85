package prirono;

/**
 * <p>
 * This class takes one request off the pending count and cancels the
 * counter's task unless it was armed again.
 * </p>
 */
public class CountdownTask implements Runnable {
	final QueuedShutdown pending;

	CountdownTask(QueuedShutdown pending) {
		this.pending = pending;
	}

	@Override
	public void run() {
		pending.activeCount--;
        // Armed is cleared before recheck, so the counter's task survives only if recheck arms it
        // again.
        pending.scheduled = false;
        QueuedShutdown.recheck(pending);

        // Recheck could have changed the value of armed
        if (!pending.scheduled) {
            pending.component.cancel(QueuedShutdown.getReleaseTask(pending));
        }
    }

}
