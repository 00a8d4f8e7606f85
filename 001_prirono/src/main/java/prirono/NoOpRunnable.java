/*
 * Runnable with an empty run, holding a reference to its app.
 */
package prirono;

public class NoOpRunnable implements Runnable {

	final AndroidSdkApp owner;

	NoOpRunnable(AndroidSdkApp app) {
		owner = app;
	}

	@Override
	public void run() {
		//noop
	}
}
