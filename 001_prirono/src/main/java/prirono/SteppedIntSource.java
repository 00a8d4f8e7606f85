package prirono;

public class SteppedIntSource implements Sized {

	int next;
	int remaining;
	private final int step;

	/** Yields {@code remaining} numbers starting at {@code next}, advancing by {@code step}; then -1. */
	SteppedIntSource(int next, int remaining, int step) {
		this.step = step;
		this.next = next;
		this.remaining = remaining;
	}

	/**
	 * Each call consumes one value. Example: (10, 3, 5) yields 10, 15, 20, then -1 forever.
	 */
	@Override
	public int size() {
		if(remaining == 0) return -1;
		remaining--;
		int n = next;
		next += step;
		return n;
	}
}
