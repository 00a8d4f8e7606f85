package prirono;

import prirono.io.IntCounter;

/**
 * Wrap a Runnable; before running it, add the number of bytes read by a StreamReader to a counter.
 */
final public class CountedTask implements Runnable {
  private StreamReader reader;
  private Runnable task;
  private IntCounter target;

  /** Run the wrapped task after updating the counter. */
  @Override
  public void run() {
    // If getBytesRead is wider than int, the cast keeps only the low 32 bits.
    target.addAndGet((int) reader.getBytesRead());
    // The counter is updated before the task runs. Each run adds the reader's full current count
    // again.
    task.run();
  }

  /**
   * Construct an instance to wrap the specified task.
   * 
   * @param task
   *            the Runnable.
   * @param counter
   *            the counter to add to.
   * @param reader
   *            the reader whose byte count is added.
   */
  public CountedTask(Runnable task, IntCounter counter, StreamReader reader){
    this.reader= reader;
    this.task= task;
    this.target= counter;
  }
}
