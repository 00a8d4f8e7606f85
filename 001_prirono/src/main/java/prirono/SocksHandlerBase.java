/*
 * Socket handler base that drains on flush, refuses to be moved to another context, and sends
 * reads and writes through writeLimited. Subclasses supply handleReady, which flush calls while
 * the handler is open.
 */
package prirono;

import prirono.io.InputSource;
import prirono.io.OctoBuffer;

public abstract class SocksHandlerBase extends IoHandlerBase implements ListeningSocket{

	
	@Override
	public final void flush() {
		
		if(isOpen()) {
			handleReady();
		}
		// Passing the current write handler always matches, so flush always clears it.
		removeListener(writeHandler);
	}
	
	protected abstract void handleReady();

	@Override
	public final TaskContext getContext() {
		return component;
	}

	@Override
	public final int write(InputSource source) {

		int count = writeLimited(source, Integer.MAX_VALUE);
		return count;
	}
	
	public SocksHandlerBase(TaskContext taskContext) {
		super(taskContext);
	}
	
	@Override
	public final boolean tryStart(TaskContext context, OctoBuffer data, PacketListener source) {
		// Moving is never accepted: the handler shuts down with 40025 and reports false.
		EngineLog.logInfo("Attempt to move " + this + " to " + context, 5, "socksys");
		//Ignore data anyway
		
		this.shutdownWithCode(40025);
		return false;
	}
	
	
	@Override
	public final int read(OctoBuffer peekBuffer) {

		// Reads are capped at 100000 bytes per call, while write passes Integer.MAX_VALUE as its
		// limit.
		return writeLimited(peekBuffer, 100000);
	}
}
