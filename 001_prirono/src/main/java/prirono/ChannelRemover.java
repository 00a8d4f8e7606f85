package prirono;

/**
 * The listeners that a CallbackBinder has bound to one channel; applyPending removes them from the
 * channel. It enters its binder's map when it is created.
 */
final class ChannelRemover
{
    private final ConnectionMarker channel;
    WriteHandler readHandler;
    SourceListener writeHandler;

    ChannelRemover(CallbackBinder binder, ConnectionMarker channel)
    {
        this.channel = channel;
        // The remover enters the binder's map here, keyed by its channel.
        CallbackBinder.getCallbacks(binder).put(channel, this);
    }

    void applyPending()
    {
        // The casts rely on the channel being of that type whenever the handler is set.
        if (readHandler != null)
            ((StreamChannel) channel).removeListener(readHandler);
        if (writeHandler != null)
            ((EventSource) channel).removeListener(writeHandler);
        // Cleared so a second call removes nothing.
        readHandler = null;
        writeHandler = null;
    }
}
