package prirono.io;

import prirono.AbstractFlag;
import prirono.Task;

/**
 * A flag that can be signalled and awaited
 */
public final class SignalFlag extends AbstractFlag implements Task {
  private boolean signalled;

  /**
   * Consumes the signal; repeated signals before await release only one call.
   */
  public synchronized void await() {
    while (!signalled) waitSignal();
    signalled = false;
  }

  public synchronized void signal() {
    signalled = true;
    notifySignal();
  }

  @Override
  public void run() {
    // Lets the flag be run as a Task that signals it.
    signal();
  }

  public SignalFlag(boolean value) {
    this.signalled = value;
  }

  public SignalFlag() {
    this(false);
  }
}
