/*
 * Creates a connected socket for the given task context.
 */
package prirono;

public interface ConnectionFactory
{
    ConnectedSocket createConnection(final TaskContext p0);
}
