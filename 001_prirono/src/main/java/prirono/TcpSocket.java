/*
 * A TCP connection over a StreamSocket, exposed as a ListeningSocket and driven by a TcpSelector.
 * Reads and writes go to the stream socket. Before a read asking for bytes and before a write with
 * data, addReadyOps is called with 4 or 8. An IOException finishes the socket with code 40102.
 * Once an outcome is set, reads return -1 and the matching handler is cleared. Most EventSource
 * queries map onto the ConnectAttempt state: open while pending, closed and busy once finished,
 * valid only at status 40001. tryStart hands the socket to another task context.
 */
package prirono;

import java.io.IOException;

import prirono.io.InputSource;
import prirono.io.OctoBuffer;

public final class TcpSocket extends ConnectAttempt implements ListeningSocket {
    /**
     * Both addresses stay null until initAddresses runs with a true flag. They then fall back to
     * fixed Address values when the channel cannot report them.
     */
    private Address localAddress;
    private Address remoteAddress;
    private final StreamSocket channel;
    final TcpSelector selector;

    /**
     * Addresses are read here only when allowUnconnected is true; otherwise checkConnected or
     * connect fill them in later.
     */
    TcpSocket(TcpSelector component, StreamSocket s, boolean allowUnconnected) throws PrironoIoException {
        super(component, s);
        this.selector = component;
        this.channel = s;
        initAddresses(allowUnconnected);
    }

    /**
     * Must run on the selector's working thread. Once an outcome is set, nothing happens and false
     * is returned. For the selector's own context the packet goes straight to the listener. For
     * any other context the socket first leaves this selector: under the selector's lock its
     * handler, if any, is triggered and it is removed from the key set. Then a SocketMoveTask is
     * scheduled on the target. If the target refuses the task, the channel is triggered and false
     * is returned.
     */
    @Override
    public boolean tryStart(TaskContext context, OctoBuffer b, PacketListener l) {
        boolean result = false;
        this.selector.component.assertWorkingThread();
        checkNotLive("moveComponent");
        if (this.outcome == null) {
            if (context == this.selector.component) {
                l.onPacket(b, this);
                result = true;
            } else {
                synchronized (this.selector.lock) {
                    if (this.handler != null) {
                        this.handler.trigger();
                    }
                    this.selector.keySet.removeKey(this);
                }
                super.fail();
                if (context.scheduleMT(new SocketMoveTask(this, context, l, b))) {
                    result = true;
                } else {
                    EngineLog.logInfo("Cannot move " + this + " to shut-down " + context, 15, "TcpSel");
                    this.channel.trigger();
                }
            }
        }
        return result;
    }

    /**
     * Returns what the channel's attach reports. After an IOException the socket is finished and
     * the result is the bytes taken before the failure, counted as the drop in b.available(): 100
     * before and 40 after gives 60.
     */
    private int doWrite(InputSource b) {
        int result;
        int available = b.available();
        if (available > 0) {
            addReadyOps(8);
        }
        try {
            result = this.channel.attach(b);
        } catch (IOException e) {
            handleIoError(e);
            result = available - b.available();
        }
        return result;
    }

    /**
     * Returns true only when the flag is true, so the return value of checkConnected and connect
     * is the channel's own answer.
     */
    private boolean initAddresses(boolean allowUnconnected) {
        boolean connected = false;
        if (allowUnconnected) {
            this.localAddress = this.channel.getAddress();
            this.remoteAddress = this.channel.getAddress2();
            if (this.localAddress == null) {
                EngineLog.logInfo("Could not get local address for wrapping OctoSocketChannel - remote is " + this.remoteAddress, 138, "TcpSel");
                this.localAddress = new Address(2131560521, 0);
            }
            if (this.remoteAddress == null) {
                EngineLog.logInfo("Could not get remote addresses for wrapping OctoSocketChannel - local is " + this.localAddress, 138, "TcpSel");
                this.remoteAddress = new Address(-1442906114, 65534);
            }
            connected = true;
        }
        return connected;
    }

    private void handleIoError(IOException e) {
        EngineLog.log(e, "Shutting down " + this + " due to exception", 15, "socksys");
        finish(StatusFactory.reasonOf(40102, e.getMessage()));
    }

    /** Closes the socket: it finishes, and its channel is closed. */
    @Override
    public void onFinish() {
        onResult(ChildShutdown.STOP);
    }

    /** Shuts the output down (the peer reads end-of-stream); reading goes on. */
    @Override
    public void flush() {
        // Does nothing once the socket is no longer pending. Afterwards the write handler is
        // cleared, so no further writes are asked for.
        if (isOpen()) {
            try {
                this.channel.close();
            } catch (IOException e) {
                handleIoError(e);
            }
            setWriteHandler(null);
        }
    }

    /**
     * A finished socket returns -1 without touching the channel. After an IOException the result
     * is the growth of b before the failure: 0 before and 30 after gives 30.
     */
    private int doRead(OctoBuffer b, int availableHint) {
        int result;
        int positionDelta;
        if (this.outcome != null) {
            result = -1;
        } else {
            if (availableHint > 0) {
                addReadyOps(4);
            }
            int bytesBefore = b.available();
            try {
                result = this.channel.read(b, availableHint);
            } catch (IOException e) {
                handleIoError(e);
                positionDelta = b.available() - bytesBefore;
                result = positionDelta;
            }
        }
        return result;
    }

    @Override
    public int getBufferSize() {
        return 536;
    }

    /**
     * Fills the addresses only if the channel now reports itself connected, and returns that
     * answer.
     */
    public boolean checkConnected() throws IOException {
        addReadyOps(2);
        return initAddresses(this.channel.isConnected());
    }

    @Override
    public String toString() {
        if (this.channel == null) {
            return super.toString() + " (channel==null)";
        }
        return "TCP socket " + this.channel.getAddress() + " --> " + this.channel.getAddress2();
    }

    @Override
    public int read(OctoBuffer b) {
        return readBounded(b, 100000);
    }

    static StreamSocket getChannel(TcpSocket c) {
        return c.channel;
    }

    static TcpSelector getSelector(TcpSocket c) {
        return c.selector;
    }

    @Override
    public int write(InputSource b) {
        int result = doWrite(b);
        // A write that failed has set the outcome, so the write handler is dropped and writing is
        // not requested again.
        if (this.outcome != null) {
            setWriteHandler(null);
        }
        return result;
    }

    @Override
    public int readBounded(OctoBuffer b, int limit) {
        int result = doRead(b, limit);
        // Same rule for reads: once finished, the read handler is dropped.
        if (this.outcome != null) {
            setReadHandler(null);
        }
        return result;
    }

    @Override
    public int writeLimited(InputSource b, int limit) {
        int result;
        if (b.available() <= limit) {
            result = write(b);
        } else {
            // Only limit bytes are offered through a slice, and b is then advanced by the count
            // written. With 1000 available and a limit of 300, a full write leaves 700 in b.
            result = write(b.slice(limit));
            b.skipLong(result);
        }
        return result;
    }

    public boolean connect(Address address) throws IOException {
        // The addresses are filled only when channel.bind returns true, and that result is
        // returned.
        return initAddresses(this.channel.bind(address));
    }

    @Override
    public Endpoint getInput() {
        // Input is the remote end and output the local end, so OperationReadHttpHeaders.toString
        // prints remote before local.
        return new TcpSocketAddress(this.remoteAddress);
    }

    @Override
    public Endpoint getOutput() {
        return new TcpSocketAddress(this.localAddress);
    }

    @Override
    public boolean isConnected() {
        // True while a read handler listens, as EventSource's callers (the header reader) ask.
        return hasReadHandler();
    }

    @Override
    public void addListener(SourceListener handler) {
        setReadHandler(handler);
    }

    @Override
    public void removeListener(SourceListener handler) {
        clearReadHandler(handler);
    }

    @Override
    public void addListener(WriteHandler handler) {
        setWriteHandler(handler);
    }

    @Override
    public void removeListener(WriteHandler handler) {
        clearWriteHandler(handler);
    }

    @Override
    public boolean offer(Runnable task) {
        // Runs once the socket is finished, at once if it is already.
        if (isFinished()) {
            task.run();
            // Returns false when the task ran at once; otherwise returns the result of registering
            // it.
            return false;
        }
        return addCallback(task);
    }

    @Override
    public boolean cancel(Runnable task) {
        return removeCallback(task);
    }

    @Override
    public boolean isBusy() {
        return isFinished();
    }

    @Override
    public TaskContext getComponent() {
        return getContext();
    }

    @Override
    public void onResult(ChildShutdown result) {
        // Finishes the socket with the given reason; onFinish passes ChildShutdown.STOP through
        // here.
        finish(result);
    }

    @Override
    public int getId() {
        // Reports the ConnectAttempt status code as the id.
        return getStatusCode();
    }

    @Override
    public Object getPayload() {
        // Null until an outcome is set, then the outcome's payload, which for a ChildShutdown is
        // the reason itself.
        return this.outcome == null ? null : this.outcome.getPayload();
    }

    @Override
    public boolean isValid() {
        return getStatusCode() == 40001;
    }

    @Override
    public boolean isClosed() {
        return isFinished();
    }

    @Override
    public boolean isOpen() {
        return isPending();
    }
}
