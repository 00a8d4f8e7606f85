/*
 * A map with no entries: both entry iterators are the shared empty iterator, and get answers null
 * for any key.
 */
package prirono.collections;

import prirono.ChannelHandler;

public final class EmptyMap extends EmptyMapBase implements ObjectMap, ChannelHandler
{
    @Override
    public EntryIterator entryIterator()
    {
        return EmptyIterator.INSTANCE;
    }

    @Override
    public Object get(Object key)
    {
        return null;
    }
}
