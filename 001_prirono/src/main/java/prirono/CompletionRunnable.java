package prirono;

/**
 * A {@link Runnable} which hands the waiters of a {@link DnsLookup} over
 * and then completes the lookup.
 * 
 */
public class CompletionRunnable implements Runnable {
	final DnsLookup owner;

	@Override
	public void run() {
		// Hands the waiters to the lookup's owner before the lookup is marked complete.
		DnsLookup.getOwner(owner).offer(DnsLookup.getWaiters(owner));
		DnsLookup.completeLookup(owner);
	}

	CompletionRunnable(DnsLookup owner) {
		this.owner = owner;
	}
}
