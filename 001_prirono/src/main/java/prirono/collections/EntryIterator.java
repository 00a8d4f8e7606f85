/*
 * Extends key iteration with two value reads: one that advances and one for the current position.
 */
package prirono.collections;

public interface EntryIterator extends KeyIterator
{
	Object nextValue();
	Object currentValue();
}
