/*
 * Joins entry iteration with Cursorable and offers one shared empty instance.
 */
package prirono.collections;

public interface EntryIterable extends EntryIterator, Cursorable
{
  public static final EntryIterable EMPTY2 = EmptyIterator.INSTANCE;
}
