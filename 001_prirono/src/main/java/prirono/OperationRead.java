/*
 * Operation that reads from an event source into a buffer, bounded by a minimum and a maximum byte
 * count. When ready, it runs its read loop once immediately. If the operation is still running
 * afterwards, it listens on the source to keep reading.
 */
package prirono;

/**
 * Continuously reads data to a buffer.
 */
public final class OperationRead extends ChannelOperation {

	private final SourceListener readLoop = new ReadLoopTask(this);

	prirono.io.OctoBuffer buffer;
	final EventSource source;
	int minBytes;
	int maxBytes;

	public OperationRead(EventSource source, int readAtLeast) {
		// Initial buffer size is readAtLeast capped at 64, while both bounds stay at readAtLeast.
		this(source, new prirono.io.OctoBuffer(readAtLeast < 64 ? readAtLeast : 64), readAtLeast, readAtLeast);
	}

	public OperationRead(EventSource source, prirono.io.OctoBuffer initialBuffer, int readAtLeast, int readAtMost) {
		super(source.getComponent());
		if(readAtLeast > readAtMost) Assert.check(false, "prirono.syncexec2.operations.OperationRead.java(OperationRead.java:68)");
		this.source = source;
		buffer = initialBuffer;
		minBytes = readAtLeast;
		maxBytes = readAtMost;
		dependOn(source);
	}

	public final prirono.io.OctoBuffer getBuffer() {return buffer;}

	@Override
	protected final void onReady() {
		readLoop.perform();
		if(isRunning()) listen(source, readLoop);
	}

	void notifyProgress() {}
}
