package prirono;

import prirono.collections.Cursorable;
import prirono.collections.ObjectSet;

/**
 * A set of actions that are performed once, when the list is closed.
 */
public final class CallbackList
{
    private ObjectSet callbacks = new ObjectSet();
    private boolean closed = false;
    private final AbstractFlag lock = AbstractFlag.lockFor(this);
    /**
     * Closes the callback list and performs its actions.
     * This operation is idempotent.
     * @return true if the callback list was previously open.
     */
    public boolean close()
	{
		synchronized (lock)
		{
			// Only the first close runs the actions; later calls return false.
			if (closed)
				return false;
			closed = true;
		}
		// Actions run outside the lock, after the list is marked closed.
		for (Cursorable c = callbacks.iterable(); c.hasNext();)
		{
			Action cb = (Action) c.nextKey();
			cb.trigger();
		}
		// The set is dropped after the actions run, so it cannot be used once closed.
		callbacks = null;
		return true;
	}
}
