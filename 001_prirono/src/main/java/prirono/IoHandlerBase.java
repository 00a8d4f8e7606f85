/*
 * Read/write readiness dispatcher. It keeps at most one read handler and one write handler, and
 * dispatchIo calls whichever side is ready. After each call it drops a handler that neither
 * cleared itself nor set its done flag. Handlers are removed when the status is computed, and
 * subclasses can react to interest changes through onInterestChanged.
 */
package prirono;

public class IoHandlerBase extends ImmediateShutdown {

	public IoHandlerBase(TaskContext taskContext) {
	
		super(taskContext);
	}


	
	public SourceListener readHandler = null;
	public WriteHandler writeHandler = null;
	
	/**
	 * A socket counts as connected only while a read handler is installed.
	 */
	public final boolean isConnected() {
		return readHandler != null;
	}
	/**
	 * Returns false when closed or when no handler was called. To stay installed, a handler must
	 * set its done flag or replace itself during the call; otherwise it is logged and cleared.
	 */
	public final boolean dispatchIo(boolean doRead, boolean doWrite) {
		
		boolean ret = false;

		
		
		if(isClosed()) {
			
			return ret;
		}
			
			if(doRead && readHandler!= null) {
				
				ret = true;
				
				SourceListener readTmp = readHandler;
				readDone = false;
				
				readTmp.perform();
			    if (!readDone && readTmp == readHandler) {
			     EngineLog.logInfo("Read handler " + readTmp+ " did not justify invocation for " + this + " and will be unset", 
			    		      5, "OSK1");
			     readHandler = null;
			    }
			}
			
	

		
			if(doWrite && writeHandler != null) {
				
				ret = true;
				
				WriteHandler writeTmp = writeHandler;
				writeDone = false;
				
				writeTmp.drain();
				if (!writeDone && writeTmp == writeHandler) {
				     EngineLog.logInfo("Write handler " + writeTmp+ " did not justify invocation for " + this + " and will be unset", 5, "OSK1");
				     writeHandler = null;
				    }
			
			}
		
		return ret;
	}
	
	
	/**
	 * Cleared before each read dispatch; removeListener sets it so a removal during the call is
	 * not reported as idle.
	 */
	public boolean readDone;
	
	public boolean  writeDone;
	
	/**
	 * Ignored once closed; a different existing handler is replaced, with a log line.
	 */
	public final void addListener(SourceListener handler) {
		
		if(isClosed() == false ) {
			
			if(readHandler != null && readHandler!= handler) {
				EngineLog.logInfo(readHandler + " already interested in reading " + this + ". Discards in favor of " + handler, 5, "OSK1");
				
			}
			readHandler = handler;
			onInterestChanged();
		}
	}
	

	public final void addListener(WriteHandler handler) {
		
		if(isClosed()==false) {
			
			if(writeHandler != null && writeHandler!= handler) {
				EngineLog.logInfo(writeHandler + " already interested in writing " + this + ". Discards in favor of " + handler, 5, "OSK1");
				
			}
			
			writeHandler = handler;
			onInterestChanged();
		}
	}


	
	/**
	 * Both handlers are dropped whenever a status is computed, so no callback follows it.
	 */
	@Override
	protected final Object computeStatus(int code, Object payload) {
		
		readHandler = null;
		writeHandler = null;
		return super.computeStatus(code, payload);
	}
	
	protected void onInterestChanged() {
		
	}
	
	/**
	 * A null handler clears whatever is installed; a non-null handler that is not the current one
	 * is refused with a log line.
	 */
	public final void removeListener(SourceListener handler) {

		if(handler != null && readHandler != handler  && readHandler!= null) {
			EngineLog.logInfo("Attempt to unset read handler " + handler + ", but current handler is " + readHandler, 5, "OSK1");
			return;
		}

		readDone = true;
		readHandler = null;
	}

	public final void removeListener(WriteHandler handler) {


		if(handler != null && writeHandler != handler  && writeHandler!= null) {
			EngineLog.logInfo("Attempt to unset write handler " + handler + ", but current handler is " + writeHandler, 5, "OSK1");
			return;
		}
		writeDone = true;
		writeHandler = null;
	}

}
