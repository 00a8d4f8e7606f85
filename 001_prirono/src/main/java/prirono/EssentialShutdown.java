/*
 * Links an owner to a task queue it cannot outlive: the queue runs this object when it shuts down,
 * and the owner then takes over the queue's shutdown status with the stored reason. Equality and
 * the hash depend only on the owner and queue identities, so two links for the same pair are
 * equal.
 */
package prirono;

/** Shuts down the owner when the essential queue it depends on shuts down */
public final class EssentialShutdown implements Runnable {

    private final TaskQueue essential;

    private final ImmediateShutdown owner;

    private final int     hash;

    private final String reason;

    @Override
    public boolean equals(final Object o) {
        boolean acks = false;

        if (o instanceof EssentialShutdown) {
            final EssentialShutdown m = (EssentialShutdown) o;

            if (m.owner == owner)

            acks = m.essential == essential;
        }

        return acks;
    }

    private EssentialShutdown(final ImmediateShutdown owner, final TaskQueue essential, String reason) {
        this.essential = essential;
        this.owner = owner;
        hash = prirono.io.HashMix.hashInts(owner.hashCode(), this.essential.hashCode()) ;
        this.reason = reason;
    }

    EssentialShutdown(final ImmediateShutdown owner, final TaskQueue essential, String reason, EssentialShutdown ignored) {
        this(owner, essential, reason);
    }

    /** This gets run by the 'essential' object upon shutting down */
    @Override
    public void run() {
        
        // If the owner is already closed there is nothing to pass on, so the link just removes
        // itself from the essential queue.
        if (owner.isClosed())
        {
            essential.cancel(this);
        }
        else
        {
            if (!essential.isClosed())
                Assert.checkSoft(false, "prirono.syncexec2.shutdown.ImmShutdown.java(ImmShutdown.java:167)");

            owner.queueRunnable(this);
            
            EngineLog.log(owner + " shuts down(" + essential.getStatusText() + ") because so did essential " + 
                    essential, 15, "ImmShutdwn");
            
            // The cast requires the essential queue to also be a ShutdownStatus; the owner copies
            // its status along with the stored reason.
            owner.takeOverStatus((ShutdownStatus)essential, reason);
        }
    }

    @Override
    public int hashCode() {
        return hash;
    }
    
    @Override
    public String toString() {
        return "[["+essential+" is essential for "+owner+"]]";
    }

}
