/*
 * Base for actions tied to one connection handle and one positioned source, both fixed at
 * construction. Subclasses supply advance, the pending count and trigger. Any caller may hang one
 * untyped attachment on the operation.
 */
package prirono;

public abstract class AbstractOperation implements Action {
    protected final PositionedSource driver;
    /**
     * Starts null and is only read and written through the final accessors below, so subclasses
     * cannot reach it directly.
     */
    private Object attachment = null;
    protected final ConnectionHandle owner;

    public abstract void advance(int i);

    public abstract int getPendingCount();

    @Override
    public abstract void trigger();

    public AbstractOperation(ConnectionHandle o, PositionedSource mgr) {
        this.owner = o;
        this.driver = mgr;
    }

    public final Object getAttachment() {
        return this.attachment;
    }

    public final void setAttachment(Object value) {
        this.attachment = value;
    }
}
