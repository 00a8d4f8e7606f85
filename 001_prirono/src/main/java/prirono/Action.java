/*
 * A single no-argument callback, run through trigger, with no result.
 */
package prirono;

public interface Action
{

  public abstract void trigger();
}
