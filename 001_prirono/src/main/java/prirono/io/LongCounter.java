/*
 * Long counter starting from a given value; incrementAndGet adds one and returns the new value
 * under the instance lock.
 */
package prirono.io;

import prirono.AbstractFlag;

public final class LongCounter extends AbstractFlag {
  private long value;

  public synchronized long incrementAndGet() {
    return ++value;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }

  public LongCounter(long value) {
    this.value = value;
  }
}
