package prirono;

import java.io.IOException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Set;
import prirono.collections.RingList;
import prirono.collections.RunnableIterable;

/**
 * A {@link PositionedSource} implementation that wraps the
 * native Java NIO {@link java.nio.channels.Selector} class.
 *
 */
public final class NioSelector extends PositionedSource {
	final Selector selector;

	private boolean closed = false;
	/**
	 * Lets close know whether a thread is blocked in select and must be woken first.
	 */
	private boolean selecting = false;

	/**
	 * {@inheritDoc}
	 *
	 * @see #wakeup
	 */
	@Override
	public RunnableIterable readAt(long timeout) throws IOException {
		try {
			if (closed)
				throw new PrironoIoException();

			try {
				selecting = true;

				selector.select(timeout);

				// close may run while select is blocked. A wakeup caused by close must not return
				// keys from a closed selector.
				if (closed)
					throw new PrironoIoException();
			} finally {
				selecting = false;
			}

			return collectKeys();
		} catch (IOException ex) {
			trigger();
			throw ex;
		} catch (ClosedSelectorException ex) {
			trigger();
			throw new PrironoIoException();
		}
	}

	private RunnableIterable collectKeys() throws IOException {
		Set<SelectionKey> selectedKeys = selector.selectedKeys();

		if (selectedKeys == null) {
			EngineLog.logInfo("selectedKeys is null!", 138, "nio");
			throw new IOException("Selected keys are null");
		}

		// Copies the selected set into an array so it can be cleared, leaving it empty for the
		// next select.
		Object[] selected = selectedKeys.toArray();
		for (int ii = 0; ii < selected.length; ++ii) {
			SelectionKey elem = (SelectionKey) selected[ii];
			selected[ii] = elem.attachment(); // replace each key by its attachment
		}
		selectedKeys.clear();

		return new RingList(selected, false);
	}

	/**
	 * {@inheritDoc}
	 * If a thread is currently blocked in {@link #select(long)}, the selector is woken up before closing.
	 *
	 */
	@Override
	public void trigger() {
		try {
			// Makes a repeated close do nothing.
			if (!closed) {
				closed = true;

				if (selecting)
					selector.wakeup();

				selector.close();
			}
		} catch (IOException ex) {
			EngineLog.log("When closing selector: " + ex, null, 138, "nio");
		}
	}

	NioSelector(SocketFactory factory, Selector selector) {
		super(factory);

		this.selector = selector;
	}

	/**
	 * {@inheritDoc}
	 * Wakes up the selector unless it is closed.
	 *
	 */
	@Override
	public PositionedSource copy() {
		if (!closed)
			selector.wakeup();
		return this;
	}
}
