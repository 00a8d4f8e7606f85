/*
 * Reads HTTP messages from a listening socket. Raw bytes go into a private buffer, an
 * HttpMessageReader parses a header and then its body out of that buffer, and callers take headers
 * through readHeader or readNextHeader and body bytes through readBounded. The state field tracks
 * the phase, and the parser's own state decides when a body follows a header. One read handler at
 * a time may be registered: registering adds the stall handler to the channel and schedules the
 * wakeup task, and a handler that is invoked but does not read is dropped. The static helpers give
 * the package's tasks access to private state.
 */
package prirono;

import prirono.io.CodecException;
import prirono.io.OctoBuffer;

public final class OperationReadHttpHeaders extends ScheduledComponent implements ComponentTag {
    /**
     * 0 means a header is expected, 1 means a body is being read, and 2 means the stream ended
     * with no further message.
     */
    private int state = 0;
    private final OctoBuffer buffer = new OctoBuffer();
    private final Runnable pumpTask = new ReportSocketRunnable(this);
    private boolean endOfStream = false;
    private SourceListener readHandler = null;
    /**
     * True when bytes remain buffered after a header or after the end of a body, meaning the next
     * part may already be readable without new channel data.
     */
    private boolean pending = false;
    private final SourceListener stallHandler = new ChannelReadListener(this);
    /**
     * Cleared before each handler call and set by any read or any unregistering, so
     * invokeReadHandler can tell whether the handler did anything.
     */
    private boolean handlerJustified = false;
    private final CancelableRunnable wakeup = new HeaderReadLoopTask(this, this);
    private final ListeningSocket channel;
    private final HttpMessageReader headerParser;

    public OperationReadHttpHeaders(ListeningSocket channel2, boolean isResponse) {
        this(channel2, isResponse, 65536);
    }

    public OperationReadHttpHeaders(ListeningSocket channel2, boolean isResponse, int headerLimit) {
        super(channel2.getComponent());
        // A non-positive limit is reported through Assert.checkSoft, and the value is still handed
        // to the parser.
        if (headerLimit <= 0) {
            Assert.checkSoft(false, "prirono.syncexec2.operations.OperationReadHttpHeaders.java(OperationReadHttpHeaders.java:71)");
        }
        shutdownTask(channel2);
        this.channel = channel2;
        this.channel.offerTask(this.pumpTask);
        this.headerParser = new HttpMessageReader(this.buffer, isResponse, headerLimit);
        offer(new ClearReadHandlerTask(this));
    }

    /**
     * Returns true whenever a handler was registered, even if it is then dropped, and false only
     * when there is none.
     */
    private boolean invokeReadHandler() {
        boolean ret = false;
        if (this.readHandler != null) {
            // The handler is kept locally because perform may register a different one. In that
            // case the check below fails and the new handler stays.
            SourceListener h = this.readHandler;
            this.handlerJustified = false;
            h.perform();
            // a handler that neither read nor re-registered is dropped
            if (!this.handlerJustified && h == this.readHandler) {
                EngineLog.logInfo("Read handler " + h + " did not justify invocation for " + this + " and will be unset", 5, "OpRdHdrs");
                this.readHandler = null;
                this.channel.removeListener(this.stallHandler);
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Returns null when no header is expected (state 1 or 2), after a syntax error (the component
     * is shut down with 40104), or when the buffer does not yet hold a complete header.
     */
    public HttpHeaders readHeader(boolean header) {
        HttpHeaders result;
        if (this.state != 0) {
            result = null;
        } else {
            this.handlerJustified = true;
            try {
                result = this.headerParser.readHeader(header);
            } catch (CodecException e) {
                EngineLog.logInfo("Shutting down " + this + " due to bad header syntax: " + e.getMessage(), 15, "OpRdHdrs");
                shutdownWithCode(40104);
                return null;
            }
            if (result != null) {
                // A nonzero parser state after a header means a body follows, so reads switch to
                // readBounded.
                if (this.headerParser.getState() != 0) {
                    this.state = 1;
                }
                this.pending = !this.buffer.isEmpty();
            } else {
                this.pending = false;
                // At end of stream with no complete header, state becomes 2. A blocked channel is
                // shut down with the socket as reason; otherwise, if bytes are left that never
                // formed a header, a shutdown with code 40103 is posted.
                if (this.endOfStream) {
                    this.state = 2;
                    if (this.channel.isBlocked()) {
                        post(namedRunnable(this.channel, "socket"));
                    } else if (!this.buffer.isEmpty()) {
                        post(codeRunnable(40103));
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void addListener(SourceListener handler) {
        if (!isClosed()) {
            // A second handler replaces the first. The replacement is only logged.
            if (this.readHandler != null && this.readHandler != handler) {
                EngineLog.logInfo(this.readHandler + " already interested in reading " + this + ". Discards in favor of " + handler, 5, "OpRdHdrs");
            }
            this.readHandler = handler;
            this.channel.addListener(this.stallHandler);
            this.wakeup.schedule();
        }
    }

    @Override
    public void removeListener(SourceListener handler) {
        // Passing null or the current handler clears it. Passing any other handler while one is
        // set changes nothing and is logged.
        if (handler != null && this.readHandler != handler && this.readHandler != null) {
            EngineLog.logInfo("Attempt to unset read handler " + handler + ", but current handler is " + this.readHandler, 5, "OpRdHdrs");
        } else {
            this.handlerJustified = true;
            this.readHandler = null;
            // On a TcpSocket, isConnected is true only while it has a read handler, so the stall
            // handler is removed only while one is still set.
            if (this.channel.isConnected()) {
                this.channel.removeListener(this.stallHandler);
            }
        }
    }

    /**
     * Informational responses are skipped in a loop. For example, a 100 response followed by a 200
     * response returns the 200. Request headers, null and any change of state are returned at
     * once.
     */
    public HttpHeaders readNextHeader(boolean header) {
        HttpHeaders result;
        // informational (1xx) responses are skipped
        while (true) {
            result = readHeader(header);
            if (this.state != 0 || !(result instanceof HttpResponseHeader)) {
                return result;
            }
            HttpResponseHeader response = (HttpResponseHeader) result;
            // Status codes of 200 and above end the loop. Codes up to 199 are logged and skipped.
            if (response.getStatusCode() > 199) {
                break;
            }
            EngineLog.logInfo("Ignoring " + response.getStatusLine() + " from " + this.channel, 15, "OpRdHdrs");
        }
        return result;
    }

    @Override
    public int readBounded(OctoBuffer outBuffer, int limit) {
        int result = 0;
        // Outside state 1 the result is always -1. A negative limit returns 0 without reading.
        if (this.state != 1) {
            result = -1;
        } else if (limit >= 0) {
            this.handlerJustified = true;
            int count;
            try {
                count = this.headerParser.readBody(outBuffer, limit);
            } catch (CodecException e) {
                // A malformed body shuts the component down with code 40104 and returns 0.
                shutdownWithCode(40104);
                return result;
            }
            if (count > 0) {
                result = count;
            } else if (count < 0) {
                this.pending = !this.buffer.isEmpty();
                this.state = 0;
                result = -1;
            } else {
                this.pending = false;
                if (this.endOfStream) {
                    this.state = 2;
                    if (this.channel.isBlocked()) {
                        post(namedRunnable(this.channel, "socket"));
                    } else if (!this.buffer.isEmpty()) {
                        post(codeRunnable(40103));
                    }
                    // At end of stream, -1 is returned only when the parser is in state 1;
                    // otherwise the caller gets 0.
                    if (this.headerParser.getState() == 1) {
                        result = -1;
                    }
                }
            }
        }
        return result;
    }

    static SourceListener getStallHandler(OperationReadHttpHeaders op) {
        return op.stallHandler;
    }

    /**
     * Fills the internal buffer, not a caller's buffer. A result of -1 stops listening on the
     * channel and sets endOfStream, which the next readHeader or readBounded turns into state 2.
     */
    private int readFromChannel(int limit) {
        int result = this.channel.readBounded(this.buffer, limit);
        if (result == -1) {
            this.channel.removeListener(this.stallHandler);
            this.endOfStream = true;
        }
        return result;
    }

    static CancelableRunnable getWakeup(OperationReadHttpHeaders op) {
        return op.wakeup;
    }

    @Override
    public int read(OctoBuffer b) {
        // Caps a plain read at 100000 bytes per call.
        return readBounded(b, 100000);
    }

    static boolean isEndOfStream(OperationReadHttpHeaders op) {
        return op.endOfStream;
    }

    static Runnable createTask(OperationReadHttpHeaders op, ShutdownStatus shutdown, String component) {
        return op.namedRunnable(shutdown, component);
    }

    static boolean hasPendingData(OperationReadHttpHeaders op) {
        return op.pending;
    }

    static boolean tryInvokeReadHandler(OperationReadHttpHeaders op) {
        return op.invokeReadHandler();
    }

    static boolean checkEnded(OperationReadHttpHeaders op) {
        return op.isEndedOrPending();
    }

    public int getState() {
        return this.state;
    }

    /**
     * True while a read handler is registered; it says nothing about the underlying channel.
     */
    @Override
    public boolean isConnected() {
        return this.readHandler != null;
    }

    static int readRaw(OperationReadHttpHeaders op, int limit) {
        return op.readFromChannel(limit);
    }

    static ListeningSocket getChannel(OperationReadHttpHeaders op) {
        return op.channel;
    }

    static void setPending(OperationReadHttpHeaders op, boolean value) {
        op.pending = value;
    }

    private boolean isEndedOrPending() {
        return this.endOfStream || this.pending;
    }

    @Override
    public String toString() {
        return "OperationReadHttpHeaders ( " + this.channel.getInput() + " -> " + this.channel.getOutput() + " )";
    }

    static SourceListener getReadHandler(OperationReadHttpHeaders op) {
        return op.readHandler;
    }
}
