package prirono;

/**
 * Something that can be started.
 */
public interface Startable
{
	
	/**
	 * Has no result, so callers cannot tell whether anything started.
	 */
	public void start();
}
