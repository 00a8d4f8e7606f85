package prirono;

/**
 * Starts the limiter's pump when it is free, otherwise queues itself for a retry.
 */

public class ConnectorRetryTask implements SourceListener {
    ConnectorRetryTask(Limiter limiter) {
        this.limiter = limiter;
    }

    @Override
    public void perform() {
        // Any of these conditions puts the task back on the retry queue.
        if (limiter.isClosed() ||
         Limiter.isBlocked(limiter) ||
         Limiter.isSuspended(limiter))
        {
            Limiter.getRetryQueue(limiter).add(ConnectorRetryTask.this);
        } else {
            // Fills up to 32768 and marks the limiter filled only when something was added.
            if (Limiter.fill(limiter, 32768) > 0) {
                Limiter.setFilled(limiter, true);
            }
            Limiter.getPump(limiter).start();
        }
    }

	final Limiter limiter;
}
