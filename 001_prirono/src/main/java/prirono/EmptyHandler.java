package prirono;

/**
 * An operation that does nothing.
 */
public final class EmptyHandler extends ManagedOperation
{
	/**
	 * Does nothing when ready, so completing it has no further effect.
	 */
	@Override
	protected final void onStart(){}
	
	protected EmptyHandler()
	{
		super( null);
	}
}
