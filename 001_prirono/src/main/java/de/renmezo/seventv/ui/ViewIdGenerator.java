package de.renmezo.seventv.ui;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A custom implementation of View.generateViewId()
 */
public class ViewIdGenerator {

	private final static AtomicInteger nextViewId = new AtomicInteger(1);

	public static int generateViewId() {
		for(;;) {
			final int result = nextViewId.get();
			// aapt-generated IDs have the high byte nonzero; clamp to the range under that.
			int newValue = result + 1;
			// The id wraps around within 1 to 0x00FFFFFF, so an id is never 0 and never collides
			// with resource ids.
			if(newValue > 0x00FFFFFF) {
				newValue = 1; // Roll over to 1, not 0.
			}
			// If the compare-and-set fails another thread got this id, and the loop tries again.
			if(nextViewId.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}
}
