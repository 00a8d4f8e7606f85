/*
 * Holds a boolean that getAndSet swaps under the object lock, returning the value it replaced.
 */
package prirono.io;

import prirono.AbstractFlag;

public final class AtomicFlag extends AbstractFlag {

	private boolean active;

	public AtomicFlag(final boolean active) {
		this.active = active;
	}

	public synchronized boolean getAndSet(final boolean active) {
		final boolean wasActive = this.active;
		this.active = active;
		return wasActive;
	}

}
