/*
 * Status object holding a numeric status and a result value. Its ChildShutdown callback ignores
 * every call.
 */
package prirono;

public final class FailureOp extends AbstractStatus implements ExtendedHandler {
	public final static FailureOp failure = new FailureOp(40001,
			StatusCode.OK);

	public FailureOp(int status, Object result) {
		this.status = status;
		this.value = result;
	}

	public final void onResult(ChildShutdown childShutdown) {
		;
	}

}
