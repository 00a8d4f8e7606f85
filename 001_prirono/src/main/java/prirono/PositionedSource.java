/*
 * Base for sources that read from a SocketFactory at a long position; readFromStart is readAt(0),
 * subclasses supply readAt, copy and trigger, and binding an owner does nothing.
 */
package prirono;

import java.io.IOException;

import prirono.collections.RunnableIterable;

public abstract class PositionedSource extends FinalizeGuard implements Action {

	protected final SocketFactory source;

	public final void bindOwner(TaskContext owner) {
		// nothing to bind
	}

	protected PositionedSource(SocketFactory aSource) {
		this.source = aSource;
	}

	public final RunnableIterable readFromStart()
			throws IOException {
        return readAt(0);
    }

	public abstract PositionedSource copy();

	/**
	 * Reads from the given position of the source.
	 */
	public abstract RunnableIterable readAt(final long where)
			throws IOException;

	@Override
	abstract public void trigger();

}
