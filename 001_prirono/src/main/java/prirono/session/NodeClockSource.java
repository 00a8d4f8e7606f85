package prirono.session;

import prirono.Clock;

/**
 * Clock backed by the push engine's time.
 */
public class NodeClockSource implements Clock {
	final StreamPushEngine engine;
	
	@Override
	public long getTime() {
		// Reads the engine's time on every call; nothing is cached.
		return this.engine.getRemainingTime();
	}

	NodeClockSource(StreamPushEngine engine) {
		this.engine = engine;
	}
}
