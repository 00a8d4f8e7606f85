package prirono.io;

import prirono.collections.KeyIterator;
import prirono.collections.RingList;
import prirono.collections.RunnableIterable;

public final class Runnables2 {

	public static void runEach(final RingList list) {
		// The size is read once, so runnables added to the list while this loop runs are not run.
		for (int i = 0, limit = list.size(); i < limit; i++) {
			((Runnable) list.getAt(i)).run();
		}
	}

	public static void runIterated(final RunnableIterable iterable) {
		// Each key the iterator yields must be a Runnable or the cast throws.
		for (final KeyIterator iter = iterable.iterator(); iter.hasNext();) {
			((Runnable) iter.nextKey()).run();
		}
	}
}
