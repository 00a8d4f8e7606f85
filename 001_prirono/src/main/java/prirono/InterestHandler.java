/*
 * Tracks which handler is registered for each of four operations on one channel bound to a task
 * context. It keeps an interest bitmask in step: 1 accept, 2 connect, 4 read, 8 write. Each set or
 * clear recomputes the mask, and any change is reported to the subclass through onInterestChanged.
 * After a selection, the caller stores the ready mask with setReadyMask and then calls
 * dispatchReady. dispatchReady runs the matching handlers in fixed order. It drops a read or write
 * handler that reported no progress through addReadyOps.
 */
package prirono;

import prirono.io.CharBuilder;

/**
 * Holds interest bitmask and available handlers.
 */
public abstract class InterestHandler extends ChannelBase implements ContextBound {

	/**
	 * Bits reported through addReadyOps by the handler now running; zeroed before each read or
	 * write handler runs.
	 */
	private int handledOps;
	private SourceListener readHandler=null;
	private WriteHandler writeHandler=null;
	private Runnable acceptHandler=null, connectHandler=null;
	private int ready=0, interests=0;
	/**
	 * Once reset sets this, read and write handlers can no longer be registered, but accept and
	 * connect handlers still can.
	 */
	private boolean cancelled=false;

	private final TaskContext selector;

	/**
	 * Calls onInterestChanged(0) even when the mask was already zero, unlike updateInterests.
	 */
	public final void reset() {
		cancelled = true;
		acceptHandler = null;
		connectHandler = null;
		readHandler = null;
		writeHandler = null;
		interests = 0;
		onInterestChanged(0);
	}

	/**
	 * NOOP when cancelled
	 */
	public final void setReadHandler(SourceListener handler) {
		if(!cancelled) {
			warnReplace(readHandler, handler, "reading");
			readHandler = handler;
			updateInterests(interests | 4);
		}
	}

	public final boolean hasReadHandler() {
		return readHandler != null;
	}

	/**
	 * Clears the slot even when handler is not the one registered; the mismatch is only logged.
	 */
	public final void clearReadHandler(SourceListener handler) {
		warnDeregister(readHandler, handler, "reading");
		readHandler = null;
		updateInterests(interests & ~4);
	}

	public final void clearWriteHandler(WriteHandler handler) {
		warnDeregister(writeHandler, handler, "writing");
		writeHandler = null;
		updateInterests(interests & ~8);
	}

	public final void setConnectHandler(Runnable handler) {
		warnReplace(connectHandler, handler, "connect");
		connectHandler = handler;
		updateInterests(interests | 2);
	}
	public final void clearConnectHandler(Runnable handler) {
		warnDeregister(connectHandler, handler, "connect");
		connectHandler = null;
		updateInterests(interests & ~2);
	}

	public final void setAcceptHandler(Runnable r) {
		warnReplace(acceptHandler, r, "accepting");
		acceptHandler = r;
		updateInterests(interests | 1);
	}

	public final void clearAcceptHandler(Runnable r) {
		warnDeregister(acceptHandler, r, "accepting");
		acceptHandler = null;
		updateInterests(interests & ~1);
	}

	public final void setWriteHandler(WriteHandler handler) {
		if(!cancelled) {
			warnReplace(writeHandler, handler, "writing");
			writeHandler = handler;
			updateInterests(interests | 8);
		}
	}

	/**
	 * Replaces rather than merges; for example, 12 makes dispatchReady run both the read and the
	 * write handler.
	 */
	public final void setReadyMask(int op) {ready = op;}

	public final void dispatchReady() {
		if(acceptHandler != null && (ready&1)!=0) acceptHandler.run();
		if(connectHandler != null && (ready&2)!=0) connectHandler.run();
		if(readHandler != null && (ready&4)!=0) {//want to read
			final SourceListener handler = readHandler;
			// The handler must call addReadyOps(4) during perform to show that it read; otherwise
			// it is dropped as a busy-loop risk.
			handledOps = 0;
			handler.perform();
			if((handledOps & 4) == 0) { //didn't read
				// The handler is dropped only if it is still the registered one; a handler set
				// during perform is kept.
				if(readHandler == handler) {
					EngineLog.logInfo(handler+" was run for reading, but did nothing (only "+handledOps+") to justify it. Busy loop threatens!", 5, "OSK2");
					readHandler = null;
				}
			}
		}
		if(writeHandler != null && (ready&8)!=0) {//want to write
			final WriteHandler handler = writeHandler;
			handledOps = 0;
			handler.drain();
			// Same check as for reading, with bit 8 marking a write that was done.
			if((handledOps & 8) == 0) {
				if(writeHandler == handler) {
					EngineLog.logInfo(handler+" was run for writing, but did nothing (only "+handledOps+") to justify it. Busy loop threatens!", 5, "OSK2");
					writeHandler = null;
				}
			}
		}
	}

	@Override
	public final TaskContext getContext() {return selector;}

	public InterestHandler(TaskContext selector) {this.selector = selector;}

	public final int getInterest() {return interests;}

	/**
	 * Notifies only on a real change, so setting the same bit twice notifies once.
	 */
	private void updateInterests(int newValue) {
		if(newValue != interests) {
			interests = newValue;
			onInterestChanged(newValue);
		}
	}
	protected abstract void onInterestChanged(int newValue);
	/** Records that {@code op} was handled by the handler currently being run.*/
	public final void addReadyOps(int op) {handledOps |= op;}
	public final int getInterests() {return interests;}
	public final boolean isReading() {return (interests&4) != 0;}

	private void warnReplace(Object old, Object replace, String mode) {
		if(old != null && old != replace)
			EngineLog.logInfo(old+" already interested in "+mode+". Discards in favor of "+replace, 5, "OSK2");
	}

	/**
	 * Logs only when caller is non-null, differs from the current handler, and a handler is
	 * registered; a null caller clears with no check.
	 */
	private void warnDeregister(Object current, Object caller, String mode) {
		if(caller != null && current != caller && current != null)
			EngineLog.logInfo("Attempt to deregister "+caller+" for interest "+mode+", but current handler is "+current, 10|128, "OSK2");
	}

	public final String describeInterests() {
		final CharBuilder result = new CharBuilder(this+"\ninterest: "+interests+", ready: "+ready);
		if(readHandler != null) result.appendString("\nreadHandler: ").appendObject(readHandler);
		if(writeHandler != null) result.appendString("\nwriteHandler: ").appendObject(writeHandler);
		if(acceptHandler != null) result.appendString("\nacceptHandler: ").appendObject(acceptHandler);
		if(connectHandler != null) result.appendString("\nconnectHandler: ").appendObject(connectHandler);
		return result.toString();
	}

	/**
	 * Returns false when no interest bit is set; otherwise logs the state, resets every handler
	 * and returns true.
	 */
	public final boolean checkNotLive(String msg) {
		if(interests==0) return false;
		EngineLog.logInfo(describeInterests(), 15, "OSK2");
		EngineLog.logInfo("Attempt "+msg+" on socket with live interests", 5, "OSK2");
		reset();
		return true;
	}

}
