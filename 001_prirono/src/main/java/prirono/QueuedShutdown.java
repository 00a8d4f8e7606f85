package prirono;

import prirono.collections.RingList;

/**
 * Starts enqueued operations one at a time; while an operation is active, further ones are queued and released
 * after a delay.
 */
public final class QueuedShutdown extends ImmediateShutdown {
  boolean scheduled;
  int activeCount;
  final RingList queue= new RingList();
  private final Runnable releaseTask= new ReleaseTask(this);

  private final Runnable countdownTask= new CountdownTask(this);

  public QueuedShutdown(final TaskContext base){
    super(base);
  }

  static void recheck(QueuedShutdown worker) {
    worker.drain();
  }
  final static Runnable getReleaseTask(QueuedShutdown worker) {
    return worker.releaseTask;
  }

  final public void enqueue(BlockingOp op) {
    if (!op.isClosed()) {
      // Already-closed ops are ignored. When this worker is closed, new ops are cancelled instead
      // of queued.
      if (isClosed())
        op.onResult(ChildShutdown.STOP);
      else if (activeCount!=0) {
        queue.add(op);
        setScheduled(true);
      } else
        runOp(op);
    }
  }

  private void setScheduled(boolean scheduled) {
    // The flag stops the release task from being scheduled or cancelled twice.
    if (this.scheduled!=scheduled) {
      if (scheduled) component.scheduleDelayed(200L, releaseTask);
      else component.cancel(releaseTask);
      this.scheduled= scheduled;
    }
  }

  /**
   * Skips ops that closed while queued and runs the first open one. An empty queue stops the
   * release timer.
   */
  private void drain() {
    if (!isClosed()) {
      do {
        if (queue.isEmpty()) {
          setScheduled(false);
          return;
        }

        BlockingOp op= (BlockingOp) queue.pollFirst();

        if (!op.isClosed()) {
          runOp(op);
          return;
        }
      } while (true);
    }
  }

  /** Common code for launching an operation that is executed from the {@link #drain()} method. */
  private void runOp(BlockingOp op) {
    // Keeps the timer armed only while ops are still waiting.
    setScheduled(!queue.isEmpty());
    activeCount++;
    op.start();
    op.offer(countdownTask);
  }

  /** Stop and clear the queued ops. */
  @Override
  protected void onBeforeShutdown() {
    // Cancels the timer first, so no release runs on a queue being stopped and cleared.
    setScheduled(false);
    CallbackUtils.stopAll(queue);

    queue.clear();
  }

  /** Drain next task from the queue. */
  final static void drainQueue(QueuedShutdown worker) {
    worker.drain();
  }
}
