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
		// Copies the background results into the lookup's results before the lookup completes.
		DnsLookup.resolvedOf(owner).addAll(DnsLookup.waitersOf(owner));
		DnsLookup.completeLookup(owner);
	}

	CompletionRunnable(DnsLookup owner) {
		this.owner = owner;
	}
}
