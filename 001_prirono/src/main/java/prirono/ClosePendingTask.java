package prirono;

public class ClosePendingTask implements Task
{
    final ConnectionRegistry owner;
    private final TaskContext connection;

    /**
     * Removes the connection from the pending set under the registry lock, so this removal is
     * serialised with other code that holds the same lock.
     */
    @Override
    public void run() {
        synchronized (ConnectionRegistry.getLock(this.owner)) {
            ConnectionRegistry.getPending(this.owner).removeKey(this.connection);
        }
    }

    ClosePendingTask(final ConnectionRegistry owner, final TaskContext connection) {
        super();
        this.owner = owner;
        this.connection = connection;
    }
}
