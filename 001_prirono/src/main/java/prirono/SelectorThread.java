/*
 * Thread body that runs the select loop for a TcpSelector. On each pass it takes the deferred
 * queue under the lock, selects, and schedules that queue. When keys are ready, it schedules the
 * factory to handle them and waits until readyKeys is cleared. Five consecutive select failures,
 * 1000 consecutive empty selects that cannot be fixed by recreating the selector, or a failed
 * recreation all end the loop with the fatal status. On every exit the selector is closed and a
 * ConnectionNotifier is scheduled.
 */
package prirono;

import java.io.IOException;

import prirono.collections.KeyIterator;

public final class SelectorThread extends OctoTask {

	final TcpSelector factory;

	@Override
	public void runCallback() {
		EngineLog.logInfo("Select thread started for factory " + this.factory.channelFactory, 15, "TcpSel");
		// Starting as INTERNAL_ERROR means an unexpected exception reaches finally with that
		// status.
		ShutdownReason status = StatusCode.INTERNAL_ERROR;
		try {
			if (!this.recreateSelector()) {
				this.factory.running = true;
				status = TcpSelector.getFatalError();
				return;
			}
			int toohardCount = 0;
			int exceptionCount = 0;
			while (this.factory.isOpen()) {
				RunnableQueue sideQueue;
				synchronized (this.factory.lock) {
					// The queue is detached under the lock, so it is scheduled exactly once and
					// new entries go to a fresh queue.
					sideQueue = this.factory.deferred;
					if (sideQueue != null) {
						this.factory.deferred = null;
					}
				}
				try {
					this.factory.readyKeys = TcpSelector.getSelector(this.factory).readFromStart();
				} catch (final IOException ioe) {
					// A failure after the factory has closed counts as a normal exit, not an
					// error.
					if (!this.factory.isOpen()) {
						break;
					}
					EngineLog.log(ioe, "Select failed for "
							+ TcpSelector.getSelector(this.factory)
							+ ": ", 138, "TcpSel");
					// Deferred tasks are still scheduled when select fails, so they are not lost.
					if (sideQueue != null) {
						this.factory.component.scheduleMT(sideQueue);
					}
					++exceptionCount;
					// For example, the fifth failure in a row gives up. Any successful select
					// resets the count to zero.
					if (exceptionCount >= 5) {
						EngineLog.logInfo(new StringBuilder().append(exceptionCount).append(
									" consecutive selector failures. Give up!").toString(), 10, "TcpSel");
						this.factory.running = true;
						status = TcpSelector.getFatalError();
						return;
					}
					if (!this.recreateSelector()) {
						this.factory.running = true;
						status = TcpSelector.getFatalError();
						return;
					}
					continue;
				}
				if (sideQueue != null) {
					this.factory.component.scheduleMT(sideQueue);
				}
				if (this.factory.readyKeys.size() != 0) {
					// If the component refuses the task, the loop ends and the status becomes OK.
					if (!this.factory.component.scheduleMT(this.factory)) {
						break;
					}
					// The keys stay ready until they are handled, so the next select waits for that.
					synchronized (this.factory.lock) {
						// Waiting in 100 ms slices lets the loop notice that the factory has
						// closed, even if readyKeys is never cleared.
						while (this.factory.readyKeys != null && this.factory.isOpen())
							this.factory.lock.awaitMillis(100);
					}
					exceptionCount = 0;
					toohardCount = 0;
				} else {
					// toohardCount is reset only by ready keys or a recreation, so it counts
					// consecutive empty selects.
					if (++toohardCount < 1000) {
						exceptionCount = 0;
						continue;
					}
					EngineLog.logInfo(
						"Selector is probably spinning. Recreate it as workaround for jdk bug", 10, "TcpSel");
					if (!this.recreateSelector()) {
						this.factory.running = true;
						status = TcpSelector.getFatalError();
						return;
					}
					exceptionCount = 0;
					toohardCount = 0;
				}
			}
			status = StatusCode.OK;
		} finally {
			ConnectAttempt[] terminateList;
			// Only a fatal exit collects the pending connect attempts to terminate. Other exits
			// notify with an empty array.
			if (status == TcpSelector.getFatalError()) {
				synchronized (this.factory.lock) {
					final int n = this.factory.keySet.size();
					terminateList = new ConnectAttempt[n];
					this.factory.keySet.fillArray(terminateList);
				}
			} else {
				terminateList = new ConnectAttempt[0];
			}
			// The selector is closed on every exit path.
			if (TcpSelector.getSelector(this.factory) != null) {
				TcpSelector.getSelector(this.factory).trigger();
			}
			this.factory.component.scheduleMT(
					new ConnectionNotifier(this, terminateList, status));
			EngineLog.logInfo(this.factory + ": select thread exits with status "
					+ this.factory.getStatusText(), 15, "TcpSel");
		}
	}

	/**
	 * Closes and drops the old selector under the lock, then opens a new one outside it. It
	 * installs the new selector, rebinds every attempt in keySet, and schedules a connection
	 * check. On open failure it returns false and leaves the selector null.
	 */
	private boolean recreateSelector() {
		synchronized (this.factory.lock) {
			if (TcpSelector.getSelector(this.factory) != null) {
				TcpSelector.getSelector(this.factory).trigger();
				TcpSelector.setSelector(this.factory, null);
			}
			TcpSelector.setPendingSelector(this.factory, null);
		}
		PositionedSource newSelector = null;
		try {
			// Opening happens outside the lock, so other threads can still take the lock
			// meanwhile.
			newSelector = this.factory.channelFactory.openDefaultStream();
		} catch (final IOException e) {
			EngineLog.log(e, "Could not create new selector!", 5, "TcpSel");
			return false;
		}
		newSelector.bindOwner(this.factory.component);
		synchronized (this.factory.lock) {
			TcpSelector.setSelector(this.factory, newSelector);
			final KeyIterator it = this.factory.keySet.iterator();
			while (it.hasNext()) {
				((ConnectAttempt) it.nextKey()).rebind();
			}
		}
		this.factory.component.scheduleMT(new ConnectionCheckTask(this, newSelector));
		return true;
	}

	/**
	 * Static accessor for same-package code.
	 */
	static TcpSelector getFactory(final SelectorThread selectorThread) {
		return selectorThread.factory;
	}

	SelectorThread(final TcpSelector factory) {
		// The thread is named after the component with a ":select" suffix.
		super(factory.component.name + ":select");
		this.factory = factory;
	}

}
