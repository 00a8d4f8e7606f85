/*
 * AbstractFlag that names a wrapped object; toString appends " lock" to that object's text and
 * needs lock to be non-null.
 */
package prirono;

public final class LockObject extends AbstractFlag
{

  public final Object lock;

  public LockObject(Object lock)
  {
    this.lock = lock;
  }

  @Override
  public String toString()
  {
    return new StringBuilder(String.valueOf(lock.toString())).append(" lock").toString();
  }
}
