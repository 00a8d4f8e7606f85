package prirono;

/**
 * A code and a payload describing why something shut down.
 */
public interface ShutdownReason
{
	/**
	 * reasonFrom reuses a payload reason unchanged when this code matches.
	 */
	public int getCode();

	public Object getPayload();
}
