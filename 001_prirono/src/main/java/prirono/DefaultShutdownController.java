/*
 * Abstract ShutdownController that is also a CombinedStream and passes null as its parent's lock.
 */
package prirono;

public abstract class DefaultShutdownController extends ShutdownController implements CombinedStream{

	protected DefaultShutdownController() {
		super(null);
	}

}
