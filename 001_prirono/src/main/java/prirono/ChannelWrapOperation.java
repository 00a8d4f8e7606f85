package prirono;

import prirono.io.IntCounter;

/**
 * Wraps an existing channel by starting a pipeliner toward localAddress. The two LogFilter buffers
 * and IntCounters belong to the in and out directions.
 */
public final class ChannelWrapOperation extends ManagedOperation {
    private LogFilter inBuffer;
    private LogFilter outBuffer;
    private Address localAddress;
    private ConnectingStream pipeliner;
    private OperationReadHttpHeaders inOp;
    private OperationReadHttpHeaders outOp;
    private ListeningSocket channel;
    private IntCounter inCounter;
    private IntCounter outCounter;

    public ChannelWrapOperation(TaskContext scheduler, ListeningSocket channel, Address localAddress, LogFilter outBuffer, LogFilter inBuffer, IntCounter outCounter, IntCounter inCounter) {
        super(scheduler);
        this.channel = channel;
        this.localAddress = localAddress;
        this.outBuffer = outBuffer;
        this.inBuffer = inBuffer;
        this.outCounter = outCounter;
        this.inCounter = inCounter;
    }

    @Override
    protected void onStart() {
        TcpSocketAddress adr = new TcpSocketAddress(this.localAddress);
        // The pipeliner is added as a child before its start task is set, so its lifetime is bound
        // to this operation from the start; the start task runs once it has connected, and a
        // failed connect fails this operation with its status.
        this.pipeliner = adr.createFor(getContext());
        launchSimple(this.pipeliner, new StartTask(this));
    }

    /**
     * The static accessors below give helper tasks in this package access to private state. They
     * change nothing beyond the named field.
     */
    static ListeningSocket getChannel(ChannelWrapOperation op) {
        return op.channel;
    }

    static IntCounter getOutCounter(ChannelWrapOperation op) {
        return op.outCounter;
    }

    static Runnable createTask(ChannelWrapOperation op, int signal) {
        return op.codeRunnable(signal);
    }

    static OperationReadHttpHeaders getOutOp(ChannelWrapOperation op) {
        return op.outOp;
    }

    static void setOutOp(ChannelWrapOperation op, OperationReadHttpHeaders out) {
        op.outOp = out;
    }

    static LogFilter getOutBuffer(ChannelWrapOperation op) {
        return op.outBuffer;
    }

    static boolean handleOut(ChannelWrapOperation op, TaskQueue queue) {
        return op.track(queue);
    }

    static void setInOp(ChannelWrapOperation op, OperationReadHttpHeaders in) {
        op.inOp = in;
    }

    static boolean handleIn(ChannelWrapOperation op, TaskQueue queue) {
        // The in-side reader and each request's writers stop with the operation; only the client
        // side (handleOut) ends it when it ends.
        return op.addChild(queue);
    }

    static ConnectingStream getPipeliner(ChannelWrapOperation op) {
        return op.pipeliner;
    }

    static OperationReadHttpHeaders getInOp(ChannelWrapOperation op) {
        return op.inOp;
    }

    static LogFilter getInBuffer(ChannelWrapOperation op) {
        return op.inBuffer;
    }

    static IntCounter getInCounter(ChannelWrapOperation op) {
        return op.inCounter;
    }
}
