/*
 * Runnable whose run method does nothing.
 */
package prirono.xmlsession;

public final class NoOpRunnable implements Runnable {
	public final void run() {
		;
	}
}
