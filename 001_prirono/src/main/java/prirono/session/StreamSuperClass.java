package prirono.session;

import prirono.osa2.listeners.ProblemListener;
import prirono.osa2.listeners.ProgressListener;
import prirono.osa2.listeners.StatusChangedListener;

/**
 * Common base class for all prirono.osa2 abstractions.
 */
public abstract class StreamSuperClass {
	/**
	 * Session is pending of initialization.
	 */
	public static final byte STATUS_UNINITIALIZED = 0;
	/**
	 * Session is busy initializing.
	 */
	public static final byte STATUS_INITIALIZING = 1;
	/**
	 * Session is ready for usage.
	 */
	public static final byte STATUS_READY = 2;
	/**
	 * Session is closed.
	 */
	public static final byte STATUS_CLOSED = 5;
	
	private byte status = STATUS_UNINITIALIZED;
	private StatusChangedListener statusListener;
	
	/**
	 * Guards status and statusListener, which the public getters and setters touch.
	 */
	private final Object lock = new Object();

	protected abstract StreamSession getEngine();
	
	// Changes the status only if it currently is 'old' (or 'old' is -1) and differs from 'new_'.
	private void setStatusInternal(byte old, byte new_) {
		StatusChangedListener notify = null;
		byte _old = -1;
		
		synchronized(this.lock) {
			// An expected status of -1 is a wildcard and is used by setStatus. A mismatch, or a
			// status that is already the new one, changes nothing and notifies nobody.
			if(old == -1 || old == this.status) {
				if(this.status != new_) {
					_old = this.status;
					this.status = new_;
					
					notify = this.statusListener;
				}
			}
		}

		// The listener runs outside the lock, so it does not hold up other callers of getStatus.
		if(notify != null && _old != -1) {
			notify.statusChanged(_old, new_);
		}
	}
	
	private void setListenerInternal(StatusChangedListener l) {
		synchronized(this.lock) {
			this.statusListener = l;
		}
	}
		
	/**
	 * Sets the progress listener.
	 * @param listener
	 */
	public final void setProgressListener(ProgressListener listener) {
		getEngine().component.scheduleMT(new SetStreamProgressListenerTask(this, listener));
	}
	
	/**
	 * Initiates a session termination.
	 */
	public final void close(Runnable callback) {
		getEngine().component.scheduleMT(new CloseStreamTask(this, callback));
	}

	protected final void transitionStatus(byte old, byte new_) {
		setStatusInternal(old, new_);
	}
	
	/**
	 * Default constructor.
	 */
	protected StreamSuperClass() {
		
	}
		
	/**
	 * Sets the problem listener.
	 * @param listener
	 */
	protected void setProblemListener(ProblemListener listener) {
		getEngine().component.scheduleMT(new SetStreamProblemListenerTask(this, listener));
	}
	
	/**
	 * Sets the listener notified of status changes.
	 */
	public final void setStatusChangedListener(StatusChangedListener listener) {
		// Unlike the other listener setters, this takes effect at once rather than through a
		// scheduled task.
		setListenerInternal(listener);
	}
	
	protected final void setStatus(byte new_status) {
		transitionStatus((byte) -1, new_status);
	}
	
	/**
	 * @return the current status.
	 */
	public byte getStatus() {
		synchronized(this.lock) {
			return this.status;
		}
	}
}
