/*
 * Runnable whose run does nothing, tied to its owning service group.
 */
package prirono;

/**
 * Does nothing.
 */
public class IdleRunnable implements Runnable {
	final ServiceGroup owner;

	IdleRunnable(ServiceGroup group) {owner = group;}

	@Override
	public void run() {
	}
}
