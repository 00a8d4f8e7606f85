/*
 * Channel that is shut down with the given reason as soon as it is constructed. While it is not
 * closed, writes consume and discard their input, and reads always report end of stream with -1.
 */
package prirono;

import prirono.io.InputSource;
import prirono.io.OctoBuffer;

public final class NullChannel extends SocksHandlerBase
{
    private Endpoint inputSide;
    private Endpoint outputSide;

    public NullChannel(final TaskContext task, final ShutdownReason shutdownReason, final Endpoint inputSide, final Endpoint outputSide) {
        super(task);
        this.inputSide = inputSide;
        this.outputSide = outputSide;
        this.shutdownWithReason(shutdownReason);
    }

    @Override
    public String toString() {
        return "NullChannel " + this.inputSide + " --> " + this.outputSide;
    }

    @Override
    protected void handleReady() {
        // If the channel is still open when it becomes ready, it schedules its own shutdown with
        // code 40103.
        if (this.isOpen()) {
            component.scheduleMT(this.codeRunnable(40103, "Null shutdown because EOF was written"));
        }
    }

    @Override
    public int writeLimited(final InputSource inputSource, final int n) {
        // Skips up to n bytes of input and reports them as written. Once the channel is closed,
        // nothing is taken.
        return this.isClosed() ? 0 : ((int)inputSource.skipLong(n));
    }

    /**
     * Returns the endpoint passed as inputSide, while getInput returns the one passed as
     * outputSide.
     */
    @Override
    public Endpoint getOutput() {
        return this.inputSide;
    }

    @Override
    protected void onInterestChanged() {
        if (this.writeHandler != null) {
            component.scheduleMT(new LoopRunner(this));
        }
    }

    @Override
    public int readBounded(final OctoBuffer octoBuffer, final int n) {
        return -1;
    }

    @Override
    public int getBufferSize() {
        return 1000;
    }

    @Override
    public Endpoint getInput() {
        return this.outputSide;
    }
}
