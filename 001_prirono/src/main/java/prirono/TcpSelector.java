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
	 * Guards keySet, deferred and the wakers across the selecting and processing threads.
	 */
	final AbstractFlag lock = AbstractFlag.lockFor(this+" select");

	private PositionedSource deferWaker, selectWaker;
	private static final ShutdownReason FATAL_ERROR = StatusFactory.create(40107, "Fatal problem with TcpSelector");

	final ObjectSet keySet = new ObjectSet();
	RingList deferred;
	IntListener readyCountListener;
	RunnableIterable readyKeys;

	boolean processing = false, selecting = false;

	public TcpSelector(TcpSocketFactory owner, TaskContext context) {
		super(context);
		this.owner = owner;
		channelFactory = owner.socketSystem;
		defaultHandler = new DefaultHandler(context);
		addChild(defaultHandler);
		addChild(readyQueue);
		registrar = new SelectorThread(this);

		// The registrar thread starts only if registration succeeds.
		if(register(this)) registrar.start();
	}

	public TcpSocket newSocket(boolean fixedSourceAddress, Address resolver) throws IOException {
		return new TcpSocket(this, channelFactory.openConnection(fixedSourceAddress, resolver), false);
	}
	public TcpSocket newListenerSocket() throws IOException {
		SocketChannel2 channel = channelFactory.createStreamSocket();
		return new TcpSocket(this, channel, false);
	}
	public ListeningSocket2 newTcpConnection(Address to, boolean persistent) throws IOException {
		return new ListeningSocket2(this, channelFactory.openSocket(to, persistent));
	}

	@Override
	protected Object onSelect(int op, Object data) {
		synchronized(lock) {
			applyState(op, data);
			PositionedSource waker = selectWaker;
			if(waker != null) waker.stop();
			final Object[] stuff = keySet.toArray();
			for(int i = 0; i < stuff.length; i++) {
				final ConnectAttempt p = (ConnectAttempt)stuff[i];
				p.setFailure(getFailure());
				// -1 sets every bit, so all handlers run.
				p.setReadyMask(-1); // every operation counts as ready
				p.dispatchReady();
			}
		}
		// The base class is called after the lock is released.
		return super.onSelect(op, data);
	}

	private void wakeupSelector() {
		PositionedSource w = selectWaker;
		if(w != null) w.wakeup();
	}

	/** Should not be run by user! */
	@Override
	public void run() {
		if(readyCountListener != null) readyCountListener.accept(readyKeys.size());
		processing = true;
		// The loop stops early once the selector is closed, leaving the remaining keys
		// undispatched.
		for(KeyIterator iter = readyKeys.keyIterator(); iter.hasNext() && !isClosed();) {
			AbstractOperation key = (AbstractOperation)iter.nextKey();
			final ConnectAttempt stream = (ConnectAttempt)key.getAttachment();
			stream.setReadyMask(key.readyOps());
			stream.dispatchReady();
		}

		processing = false;
		// readyKeys is cleared so the next batch must be supplied before run() is called again.
		readyKeys = null;
		readyQueue.flush();
	}

	public static ShutdownReason getFatalError() {return FATAL_ERROR;}

	@Override
	public String toString() {
		return "TCP selector for "+context;
	}

	@Override
	public void onError(ChildShutdown error) {
		if(isRunning()) {
			markShutdown(10007);
			wakeupSelector();
			addError(error);
		}
	}

	private void defer(Runnable task) {
		synchronized(lock) {
			// Tasks are created lazily and appended under the lock, then the defer waker is woken.
			if(deferred == null) deferred = new RingList();
			deferred.add(task);
			if(deferWaker != null) deferWaker.wakeup();
		}
	}
}
