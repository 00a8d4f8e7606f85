package prirono;

/**
 * A stream callback that sets the aborted status when finished.
 *
 */
public abstract class AbortableChannel extends FinalizeGuard implements StreamCallback {

@Override
public final void onFinish() {
	// Every finish is recorded as an abort, with no other outcome.
	onResult(ChildShutdown.STOP);
}


}
