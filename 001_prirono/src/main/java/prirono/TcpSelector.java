/*
 * Coordinates TCP sockets for one task context, with a select thread started in the constructor.
 * Other threads hand work to that thread through transfer or defer, which queue tasks under lock
 * and wake a selector. run dispatches each ready key's pending operations to its attached
 * connection attempt. It then clears readyKeys under lock, signals waiters and flushes the ready
 * queue. Changing status wakes the selector and aborts every registered attempt.
 */
package prirono;

import java.io.IOException;

import prirono.io.ReadyQueue;
import prirono.collections.KeyIterator;
import prirono.collections.RingList;
import prirono.collections.ObjectSet;
import prirono.collections.RunnableIterable;

public final class TcpSelector extends ShutdownCoordinator implements Runnable {

	final TcpSocketFactory owner;
	final SocketFactory channelFactory;
	final DefaultHandler defaultHandler;

	SelectorThread registrar;
	final ReadyQueue readyQueue = new ReadyQueue();

	/**
	 * Guards deferred, readyKeys and the walk over keySet; waiters on it are signalled when a
	 * dispatch round ends.
	 */
	final AbstractFlag lock = AbstractFlag.lockFor(this+" select");

	private PositionedSource deferWaker, selectWaker;
	private static final ShutdownReason FATAL_ERROR = StatusFactory.reasonOf(40107, "Fatal problem with TcpSelector");

	/**
	 * Holds ConnectAttempt objects; computeStatus casts each element to that type.
	 */
	final ObjectSet keySet = new ObjectSet();
	RunnableQueue deferred;
	IntListener readyCountListener;
	RunnableIterable readyKeys;

	boolean processing = false, selecting = false;

	/** Set once the select thread has ended: no attempt may register any more. */
	boolean running = false;

	static PositionedSource selectorOf(TcpSelector s) {return s.selectWaker;}
	static PositionedSource getSelector(TcpSelector s) {return s.selectWaker;}
	static void setSelector(TcpSelector s, PositionedSource selector) {s.selectWaker = selector;}
	static void setPendingSelector(TcpSelector s, PositionedSource selector) {s.deferWaker = selector;}
	/** The selector the select thread has made current also takes the deferred work. */
	static void clearSelector(TcpSelector s, PositionedSource selector) {s.deferWaker = selector;}
	static void wakeSelector(TcpSelector s) {s.wakeupSelector();}
	/** Queues the task for the selector thread of s, which runs it after its next select. */
	static void transfer(TcpSelector s, Runnable task) {
		synchronized(s.lock) {
			// The queue is created on first use.
			if(s.deferred == null) s.deferred = new RunnableQueue();
			s.deferred.register(task);
		}
		s.wakeupSelector();
	}
	static void setOutcome(TcpSelector s, ShutdownReason outcome) {s.shutdownWithReason(outcome);}
	/** The select thread has ended: the context no longer waits for it. */
	static void notifyClosed(TcpSelector s, TcpSelector subject) {TaskContext.shutdownWithObject(s.component, subject);}

	public TcpSelector(TcpSocketFactory owner, TaskContext context) {
		super(context);
		this.owner = owner;
		channelFactory = owner.socketSystem;
		defaultHandler = new DefaultHandler(context);
		addChild(defaultHandler);
		addChild(readyQueue);
		registrar = new SelectorThread(this);

		// The select thread is started only if the context grants this selector an id.
		if(context.tryAcquireId(this)) registrar.start();
	}

	public TcpSocket newSocket(boolean fixedSourceAddress, Address resolver) throws IOException {
		return new TcpSocket(this, channelFactory.openConnection(fixedSourceAddress, resolver), false);
	}
	public TcpSocket newListenerSocket() throws IOException {
		StreamSocket channel = channelFactory.createStreamSocket();
		return new TcpSocket(this, channel, false);
	}
	public TcpServerSocket newTcpConnection(Address to, boolean persistent) throws IOException {
		return new TcpServerSocket(this, channelFactory.openSocket(to, persistent));
	}

	@Override
	protected Object computeStatus(int op, Object data) {
		synchronized(lock) {
			setStatus(op, data);
			PositionedSource waker = selectWaker;
			if(waker != null) waker.trigger();
			final Object[] stuff = keySet.toArray();
			for(int i = 0; i < stuff.length; i++) {
				final ConnectAttempt p = (ConnectAttempt)stuff[i];
				p.abort(getChildShutdown());
				// Mask -1 sets every bit, so dispatchReady runs every registered handler, letting
				// each see the abort.
				p.setReadyMask(-1); // every operation counts as ready
				p.dispatchReady();
			}
		}
		return super.computeStatus(op, data);
	}

	private void wakeupSelector() {
		PositionedSource w = selectWaker;
		// Does nothing before a selector has been set.
		if(w != null) w.copy();
	}

	/** Should not be run by user! */
	@Override
	public void run() {
		if(readyCountListener != null) readyCountListener.accept(readyKeys.size());
		processing = true;
		// Stops early once this coordinator is closed, leaving the remaining keys undispatched.
		for(KeyIterator iter = readyKeys.iterator(); iter.hasNext() && !isClosed();) {
			AbstractOperation key = (AbstractOperation)iter.nextKey();
			final ConnectAttempt stream = (ConnectAttempt)key.getAttachment();
			stream.setReadyMask(key.getPendingCount());
			stream.dispatchReady();
		}

		processing = false;
		synchronized(lock) {
			// Clearing readyKeys and signalling under lock tells waiting threads that this round
			// has finished.
			readyKeys = null;
			lock.signalAll();
		}
		readyQueue.flush();
	}

	public static ShutdownReason getFatalError() {return FATAL_ERROR;}

	@Override
	public String toString() {
		return "TCP selector for "+component;
	}

	@Override
	public void shutdownLater(ChildShutdown error) {
		if(isOpen()) {
			// Status moves to 10007 and the selector is woken before the usual shutdown proceeds.
			swapStatus(10007);
			wakeupSelector();
			super.shutdownLater(error);
		}
	}

	/**
	 * Like transfer, but it wakes deferWaker, the selector set for deferred work, while still
	 * holding lock.
	 */
	private void defer(Runnable task) {
		synchronized(lock) {
			if(deferred == null) deferred = new RunnableQueue();
			deferred.register(task);
			if(deferWaker != null) deferWaker.copy();
		}
	}
}
