package prirono;

public abstract class AbstractShutdown extends AbortableChannel implements ShutdownStatus {
    ChildShutdown childShutdown;
    protected int code = 10000;
    private Object reason;

    /**
     * Shuts down with the given code and the default reason for that code.
     *
     * @param newCode
     */
    protected final boolean shutdownWithCode(final int newCode) {
        // The reason comes from describeCode, so a code with a known StatusCode carries that
        // object and any other code carries its text description.
        return doShutdown(newCode, describeCode(newCode));
    }

    /**
     * Created once and cached; a call made before any status is set caches NOT_STOPPED for good,
     * even if a reason is set later.
     */
    protected final ChildShutdown getChildShutdown() {
        if (this.childShutdown == null) {
            if (reason == null) {
                EngineLog.logInfo("Attempt to stop a child while we're still running", 5, "ShtdnComn");
                this.childShutdown = ChildShutdown.STOP.withContext(this);
            } else {
                this.childShutdown = ChildShutdown.create(this, reason);
            }
        }
        return this.childShutdown;
    }

    /**
     * Should encapsulate the rules for what to do when a certain code has been set.
     */
    protected abstract boolean doShutdown(final int code, final Object reason);

    // Here are the rules for picking up shutdown code but retaining the reason.
    protected final boolean takeOverStatus(ShutdownStatus status, String description) {
        // Once closed, the first shutdown status is kept and later take-overs are ignored.
        if (isClosed()) {
            return false;
        }

        int newCode = status.getId();
        Object r = status.getPayload();
        // A null payload means the source has not shut down, so its text is kept and the code is
        // forced to 40025.
        if (r == null) {
            r = status.getStatusText();
            EngineLog.logInfo("Attempt to take over status from running object (" + description + ": " + r + ") for " + this, 5, "ShtdnComn");
            newCode = 40025;
        }

        // An OK status keeps the bare OK object so it still matches the 40001 check in setStatus.
        if (description != null && description.length() != 0 && r != StatusCode.OK) {
            r = new FormattedReason(status, description);
        }

        return doShutdown(newCode, r);
    }

    protected final boolean shutdownWithReason(ShutdownReason reason) {
        if (reason == null) {
            EngineLog.logInfo(this + " tries to shut down with a null reason!", 5, "ShtdnComn");
            return doShutdown(40025, "(null)");
        } else {
            return doShutdown(reason.getCode(), reason.getPayload());
        }
    }

    @Override
    public void onResult(ChildShutdown shutErr) {
        shutdownLater(shutErr);
    }

    /**
     * Stops with the reason a parent gives.
     */
    public void shutdownLater(ChildShutdown reason) {
        shutdownWithReason(reason);
    }

    /**
     * Set a status.
     *
     * @param newCode must be an error code.
     * @param reason  should be an error code object.
     */
    protected final void setStatus(final int newCode, final Object reason) {

        if (!StatusMessages.isShutdownCode(newCode)) {
            Assert.checkSoft(false, "prirono.syncexec2.shutdown.ShutdownCommon.java(ShutdownCommon.java:71)");
        }

        if (reason == null) {
            Assert.checkSoft(false, "prirono.syncexec2.shutdown.ShutdownCommon.java(ShutdownCommon.java:72)");
        }

        // Code 40001 and the OK reason must go together; either one alone is reported.
        if ((newCode == 40001) != (reason == StatusCode.OK)) {
            // With a null reason this line throws NullPointerException on getClass.
            Assert.checkSoft(false, "Code = " + newCode + "; reason=" + reason + " [" + reason.getClass().getCanonicalName() + "] for " + this);
        }

        this.reason = reason;
        code = newCode;
    }

    /**
     * Determine whether the status code is the OK shutdown code.
     */
    @Override
    public final boolean isValid() {
        return code == 40001;
    }

    /**
     * Determine whether this object has stopped or is embarked on a process that will shut it down.
     */
    @Override
    public final boolean isClosed() {
        return StatusMessages.isShutdownCode(code);
    }

    @Override
    public final boolean isOpen() {
        return StatusMessages.isRunningCode(code);
    }

    @Override
    public final int getId() {
        return code;
    }

    @Override
    public Object getPayload() {
        return reason;
    }

    @Override
    public String getStatusText() {
        if (reason != null) {
            return reason.toString();
        } else {
            return StatusMessages.describe(code);
        }
    }

    /**
     * Returns the StatusCode object when one exists for the code, else its text description.
     */
    static final Object describeCode(int code) {
        Object esc = StatusCode.fromCode(code);
        return esc == null ? StatusMessages.describe(code) : esc;
    }

    /**
     * Tells a connected child that it is no longer needed.
     *
     * @param incoming
     */
    protected final void nevermindChild(ConnectedSocket incoming, ChildShutdown reason) {
        if (incoming != null) {
            if (incoming instanceof EventListener) {
                ((EventListener) incoming).onEvent(reason.withLabel("nevermind (recursively) ",this));
            } else {
                if (incoming.isOpen()) {
                    incoming.onResult(reason.withLabel("nevermind ",this));
                }
            }
        }
    }
}
