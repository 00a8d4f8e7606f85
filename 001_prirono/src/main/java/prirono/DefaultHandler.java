package prirono;

/**
 * The child that a TCP selector keeps for its own context: it shuts down with the selector.
 */
final class DefaultHandler extends ShutdownCoordinator {
    DefaultHandler(TaskContext context) {
        super(context);
    }

    /** Starts the operation as a child, so it stops with the selector. */
    void submit(ManagedOperation op) {
        // Added before it starts, so a shutdown of the selector reaches it from its first moment.
        addChild(op);
        op.start();
    }
}
