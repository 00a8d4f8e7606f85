/*
 * Integer counter whose get and update methods are synchronized on the instance, so addAndGet and
 * getAndSet each read and write the value as one step; it starts at zero unless a value is given.
 */
package prirono.io;

import prirono.AbstractFlag;

public final class IntCounter extends AbstractFlag {
  private int value;

  public synchronized int get() {
    return value;
  }

  public synchronized int addAndGet(int delta) {
    this.value += delta;
    return this.value;
  }

  public synchronized int getAndSet(int newValue) {
    var oldValue = value;
    value = newValue;
    return oldValue;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }

  public IntCounter(int value) {
    this.value = value;
  }

  public IntCounter() {
    this.value = 0;
  }
}
