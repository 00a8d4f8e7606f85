package prirono;

import prirono.io.HashMix;

/**
 * A {@link Runnable} whose equality and hashing is based on the owner
 * and the task it hands to the owner when run.
 *
 */
public final class UnregisterChildRunnable implements Runnable {
	final ImmediateShutdown owner;
	private final Runnable task;

	private final int hash;

	/**
	 * Constructor for the
	 * runnable.
	 *
	 * @param owner The owner to invoke
	 * @param task The task to hand to the owner
	 */
	UnregisterChildRunnable(ImmediateShutdown owner, Runnable task) {
		this.owner = owner;
		this.task = task;

		// Computed once, since owner and task never change after construction.
		hash = HashMix.hashPair( owner, task);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result;

		if (obj instanceof UnregisterChildRunnable) {
			UnregisterChildRunnable runnable = (UnregisterChildRunnable) obj;
			// Owner is compared by identity and task by equals, matching the owner and task hash.
			// Two instances wrapping the same owner and task are equal.
			result = runnable.isOwner(owner) && runnable.task.equals(task);
		} else
			result = false;

		return result;
	}

	private boolean isOwner(ImmediateShutdown owner) {
		return this.owner == owner;
	}

	/**
	 * Provide the hashcode for this object based
	 * on its owner and the task.
	 */
	@Override
	public int hashCode() {
		return hash;
	}

	@Override
	public void run() {
		// Queues the task on the owner rather than running it here.
		owner.queueRunnable(task);
	}

	/**
	 * The description for this object.
	 *
	 * @return The String "UnregisterRunnableChild for "+owner.
	 */
	@Override
	public String toString() {
		return "UnregisterRunnableChild for " + owner;
	}
}
