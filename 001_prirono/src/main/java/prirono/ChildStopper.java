package prirono;

/**
 * Extracts the childShutdown from a shutdown operation.
 * Forwards the extracted shutdown to the target handler.
 * 
 */
public final class ChildStopper implements Task {
	/**
	 * Equality and hash use only the target, by identity, so stoppers with the same target count
	 * as duplicates whatever their source.
	 */
	final AbstractShutdown source;
	final StreamCallback target;

	ChildStopper(AbstractShutdown source, StreamCallback target) {
		this.source = source;
		Assert.requireNotNull(target);
		this.target = target;
	}

	public void run() {
		// Reads the child shutdown when the stopper runs, not when it is built.
		target.onResult(source.getChildShutdown());
	}
	
	/**
	 * Equality with other child stoppers.
	 * @return true when obj is a ChildStopper and its target is same as that of this object.
	 */
	public boolean equals(Object obj) {
		return obj instanceof ChildStopper && ((ChildStopper) obj).target == target;
	}
	/**
	 * Hashcode forwards to System.identityHashCode(target)
	 */
	public int hashCode() {
		return System.identityHashCode(target);
	}

	public String toString() {
		return "ChildStopperEq of " + target;
	}
}
