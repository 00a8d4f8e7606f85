package prirono;

import prirono.collections.ObjectHashMap;

/** A component that binds listeners to channels and, before shutdown,
 * applies the pending removals of those bindings.
 */
public abstract class CallbackBinder extends ScheduledComponent
{
    private ObjectHashMap callbacks;

    /** Applies the pending removals of all bindings, then continues the shutdown.
     */
    @Override
    protected final void onBeforeShutdown()
    {
        // The map is cleared before removals run, so bindings made meanwhile go into a fresh map
        // and are handled on the next pass. The loop ends after a pass that adds none.
        while (callbacks != null) // new bindings may be added while the removals run
        {

            if (callbacks.size() == 1)
            {
                ChannelRemover first = (ChannelRemover)callbacks
                        .firstValue();
                callbacks = null;
                first.applyPending();

            }
            else
            {

                // The values are copied into an array because the map is dropped before the
                // removals run.
                ChannelRemover[] copy = new ChannelRemover[
                                        callbacks.size()];
                callbacks.copyValues(copy);
                callbacks = null;
                for (ChannelRemover remover : copy)
                {
                    remover.applyPending();
                }
            }
        }
        // The parent step runs only after every pending removal.
        super.onBeforeShutdown();
    }

    /** Adds a read callback to a channel and remembers it for removal at shutdown.
     */
    protected final void bindCallback(StreamChannel socket, WriteHandler callback)
    {
        socket.addListener(callback);
        // Only the read handler slot is set; a write handler on the same channel is kept.
        callbackFor(socket).readHandler = callback;
    }

    /** Returns the remover for a channel, creating it if needed. */
    private ChannelRemover callbackFor(ConnectionMarker marker)
    {
        ChannelRemover none;
        if (callbacks == null)
        {
            // The map is created lazily, with room for 4 channels.
            callbacks = new ObjectHashMap(4);
        }
        else
        {
            none = (ChannelRemover)callbacks.get(marker);
            if (none != null) return none;
        }
        none = new ChannelRemover(this, marker);
        return none;
    }

    /** Adds a write listener to a channel and remembers it for removal at shutdown.
     */
    protected final void bindListener(EventSource channel, SourceListener listener)
    {
        channel.addListener(listener);
        callbackFor(channel).writeHandler = listener;
    }

    /** Creates a new, empty component.
     */
    public CallbackBinder(TaskContext context)
    {
        super(context);
    }

    /** Removes an existing callback */
    protected final void unbindCallback(StreamChannel socket, WriteHandler callback)
    {
        socket.removeListener(callback);
        // The listener is removed first, then the slot is cleared.
        callbackFor(socket).readHandler = null;
    }

    /** Accessor for the removers of a binder. */
    static ObjectHashMap getCallbacks(CallbackBinder binder)
    {
        return binder.callbacks;
    }

}
