/*
 * Coordinates a one-time shutdown with holds and deferred work. Callers take holds by id with
 * tryAcquireId and drop them with releaseShutdownId, while runOrDefer queues tasks until the
 * controller is closed and no hold remains. doShutdown sets the status, runs the pending events
 * once through completeTransition, and then flushes the deferred tasks. All shared fields are
 * guarded by the lock passed in.
 */
package prirono;

import prirono.collections.KeyIterator;
import prirono.collections.ObjectSet;
import prirono.collections.RingList;

public class ShutdownController extends AbstractShutdown implements ExtendedHandler {

	/**
	 * Set to null once the tasks have run; from then on runOrDefer runs tasks at once.
	 */
	private RingList deferredTasks = new RingList(7);

	/**
	 * Set to null by the single completeTransition that gets to run.
	 */
	private RingList pendingEvents = new RingList(7);
	/**
	 * Number of holds currently blocking the deferred tasks.
	 */
	private int allowCount = 0; 
	protected final AbstractFlag lock;
	private final ObjectSet idSet = new ObjectSet();

	public ShutdownController(AbstractFlag lock) {
		
		super();
		
		this.lock = lock;
	}
	/**
	 * Takes a hold on the shutdown under the given id; deferred tasks wait until it is released.
	 * Returns false if already closed.
	 */
	protected final boolean tryAcquireId(Object id) {
		
		boolean ret = false;

		synchronized (lock) {
			
			if(!isClosed()) {
				
				// The count rises even when the id is a duplicate; only a soft assertion reports
				// it.
				allowCount++;
				
				if(idSet.add(id) == false) {
					Assert.checkSoft(false, "id exists: "+ id);
				}
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Releases a hold taken with tryAcquireId and runs the deferred tasks once none is left.
	 */
	
	protected final void releaseShutdownId(Object id) {
		
		synchronized (lock) {
		
			if(idSet.removeKey(id) == false) {
				Assert.checkSoft(false, "id did not exists when allowing: "+ id);
			}
			
			// When the count is already zero, this logs and returns without trying the deferred
			// tasks.
			if(allowCount > 0) {
				allowCount--;
			}
			else {
				EngineLog.logInfo("Cannot allow shutdown", 5, "MTShutdn");
				return;
			}
		}

		runDeferredTasks();
	}
	
	protected final void completeTransition(ChildShutdown childShutdown) {
		
		
		RingList pendingEvents;
		synchronized (lock) {

			pendingEvents= this.pendingEvents;
			
			// A second call finds null and returns, so the events run once; they run outside the
			// lock.
			if(pendingEvents== null) {
				return ;
			}
			
			this.pendingEvents = null;
			this.childShutdown = childShutdown;
			
		}
		
		//Do the events
	
		KeyIterator iterator = pendingEvents.iterator();

		while (iterator.hasNext()) {
			
			Object key = iterator.nextKey();
            ((Task)key).run();
		}
		
		
	}
	/**
	 * Defers the task until the shutdown has finished, or runs it at once if it already has.
	 * Returns true if the task was deferred.
	 */
	public final boolean runOrDefer(Task task) {

		// Tasks queued here run later in runDeferredTasks, in the order they were added.
		synchronized(lock) {
			
			if(deferredTasks != null) {
				deferredTasks.add(task);
				return true;
			}
		}
		
		task.run();
		return false;
	}


	protected Object transformResult(int code, Object payload) {
		
		return payload;
	}

	@Override
	protected final boolean doShutdown(int code, Object payload) {
		
		// Non-shutdown codes are replaced by 40025 before anything else.
		if(StatusMessages.isShutdownCode(code) == false) {
			
			EngineLog.logInfo("Not a shutdown status " + StatusMessages.describe(code), 5, "MTShutdn");
			code = 40025;
		}
		
		synchronized (lock) {
			
			if(isClosed()) {
				return false;
			}
			
			// transformResult runs under the lock and may itself close the controller, which is
			// checked again just below.
			Object result = transformResult(code, payload);
			
			if(isClosed()) {
				
				if(pendingEvents == null) {
				return true;
					}
				
			}
			
			else {
				
				boolean okStatus  = result == StatusCode.OK;
				boolean okPayload = payload==StatusCode.OK;
				
				if(okStatus != okPayload) {
					Assert.checkSoft(false, "prirono.syncexec2.shutdown.MTEvtShutdown.java(MTEvtShutdown.java:478)");
				}
				
				setStatus(code, result);
				}
			
			getChildShutdown();
			// This temporary hold keeps the deferred tasks from running while the pending events
			// run outside the lock.
			allowCount++;
			}
		
		completeTransition(childShutdown);
		
		synchronized(lock) {
			
			allowCount--;
		}
		onShutdownComplete();
		// Runs the deferred tasks now, unless a caller's hold is still active.
		runDeferredTasks();
		return true;
	}

	protected final void onShutdownComplete() {
		
	}
	
	/**
	 * Returns the previous code; an invalid code, or a closed controller, leaves the code
	 * unchanged.
	 */
	protected final int setRunningStatus(int code) {
		
		int oldCode;
		
		if(StatusMessages.isRunningCode(code) == false) {
			
			EngineLog.logInfo("Not a running status " + StatusMessages.describe(code), 5, "MTShutdn");
			return this.code;
		}
		
			synchronized (lock) {
				if(isOpen()) {
					oldCode = this.code;
					this.code = code;
				}
				else {
					oldCode = this.code;
				}
			}
		return oldCode;
	}
	
	@Override
	public final String getStatusText() {
		
		
		synchronized (lock) {
			return super.getStatusText();
		}
	}
	
	@Override
	public final Object getPayload() {
		
		synchronized (lock) {
			 return super.getPayload();
		}
	}


	private void runDeferredTasks() {
		
		RingList tasks;
		synchronized (lock) {
			
			// Runs only when closed with no holds; the list is detached under the lock and run
			// outside it, so a task calling runOrDefer runs at once.
			if(isClosed()==false||  allowCount >0) {
				return;
			}
			
			if(deferredTasks== null) {
				return;
			}
			
			tasks = deferredTasks;
			deferredTasks = null;
		}
		
		

		KeyIterator iterator = tasks.iterator();

		while (iterator.hasNext()) {
			
			Object key = iterator.nextKey();
            ((Runnable)key).run();
		}			
	}
	
}
