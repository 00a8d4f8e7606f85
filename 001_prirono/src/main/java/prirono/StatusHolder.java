package prirono;

/**
 * A ShutdownReason that carries a suggested HTTP status.
 */
public interface StatusHolder extends ShutdownReason
{
	/**
	 * Suggested HTTP status; statusOf treats 0 as none found.
	 */
	public int getStatus();
}
