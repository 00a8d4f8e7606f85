package prirono;

/**
 * Holds the default policy.
 * 
 */
public interface PolicyHolder {
	/**
	 * One shared instance for all users of the interface.
	 */
	PolicyHolder DEFAULT = new DefaultPolicy();
}
