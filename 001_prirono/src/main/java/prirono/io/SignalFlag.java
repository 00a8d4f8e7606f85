/*
 * Signal flag: raise, or run when scheduled as a Task, sets the flag and calls the inherited
 * signal; awaitSignal waits until the flag is set, then clears it for the next raise.
 */
package prirono.io;

import prirono.AbstractFlag;
import prirono.Task;

/**
 * A flag that can be signalled and awaited
 */
public final class SignalFlag extends AbstractFlag implements Task {
  private boolean signalled;

  public synchronized void awaitSignal() {
    while (!signalled) awaitMillis(0);
    signalled = false;
  }

  public synchronized void raise() {
    signalled = true;
    super.signal();
  }

  @Override
  public void run() {
    raise();
  }

  public SignalFlag(boolean value) {
    this.signalled = value;
  }

  public SignalFlag() {
    this(false);
  }
}
