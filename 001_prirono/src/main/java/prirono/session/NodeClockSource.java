package prirono.session;

import prirono.Clock;

/**
 * Clock backed by the push engine's time.
 */
public class NodeClockSource implements Clock {
	final StreamPusher2 engine;
	
	@Override
	public long getTime() {
		// Reads the engine's time on every call; nothing is cached.
		return this.engine.getRemainingTime();
	}

	NodeClockSource(StreamPusher2 engine) {
		this.engine = engine;
	}
}
