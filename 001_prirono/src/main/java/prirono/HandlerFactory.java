/*
 * Builds an AbstractNonLogging handler for the given AbstractConnection.
 */
package prirono;

public interface HandlerFactory {
    AbstractNonLogging createHandler(AbstractConnection abstractConnection);
}
