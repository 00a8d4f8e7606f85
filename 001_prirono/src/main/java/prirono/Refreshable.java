/*
 * Declares one refresh operation, with no arguments, for implementers to supply.
 */
package prirono;

public interface Refreshable
{

	public void refresh();

}
