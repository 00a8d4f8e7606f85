package prirono;

public interface ConnectionFactory
{
    /**
     * Starts a connection for the task and returns its status.
     */
    ShutdownStatus createConnection(final TaskContext p0);
}
