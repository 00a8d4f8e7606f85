/*
 * A source listener that, each time it is performed, drains the held listening socket once into
 * the held buffer through CarefulSocketCloser.
 */
package prirono;

import prirono.io.OctoBuffer;

public class ChannelDeliverer implements SourceListener {
    private final ListeningSocket channel;
    private final OctoBuffer buffer;

    @Override
    public void perform() {
        CarefulSocketCloser.drainOnce(this.channel, this.buffer);
    }

    ChannelDeliverer(ListeningSocket c, OctoBuffer b) {
        this.channel = c;
        this.buffer = b;
    }
}
