/*
 * Writable stream endpoint that takes InputSource data, optionally length-limited, with
 * write-handler listeners, a buffer size and flushing.
 */
package prirono;

import prirono.io.InputSource;

public interface StreamChannel extends ConnectionMarker, ContextBound
{
    int getBufferSize();

    int write(final InputSource p0);

    int writeLimited(final InputSource p0, final int p1);

    void addListener(final WriteHandler p0);

    void removeListener(final WriteHandler p0);

    @Override
    void onFinish();

    void flush();
}
