/*
 * Supplies the integer mode that ChannelListView branches on throughout.
 */
package de.renmezo.seventv.core;

public interface ChannelBarMode
{
    public int getMode();
}
