/*
 * Runs the owner's createOp and always schedules a HandshakeShutdownTask carrying the resulting
 * status.
 */
package prirono;

public class HandshakeTask extends OctoTask {
    final BlockingOp owner;
    
    @Override
    public void runCallback() {
        // Starts as INTERNAL_ERROR so a status exists if createOp fails with something other than
        // a RuntimeException.
        ShutdownReason status = StatusCode.INTERNAL_ERROR;
        try {
            status = owner.createOp();
        } catch (RuntimeException e) {
            status = StatusFactory.reasonOf(40025, "Caught exception: " + e.getMessage());
            // The exception is rethrown after the status is replaced, so the pending task is
            // cleared only on a normal return.
            throw e;
        } finally {
            owner.component.scheduleMT(new HandshakeShutdownTask(this, status));
        }
        BlockingOp.setPending(owner, (OctoTask) null);
    }

    HandshakeTask(BlockingOp ipsecHandshakeOperation, String string) {
        super(string);
        owner = ipsecHandshakeOperation;
    }

    static BlockingOp getOwner(HandshakeTask task) {
        return task.owner;
    }
}
