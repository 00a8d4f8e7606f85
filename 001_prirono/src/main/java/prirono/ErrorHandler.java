/*
 * Callback that receives a Throwable reported by other code.
 */
package prirono;

public interface ErrorHandler {

	public void onError(Throwable t);
}
