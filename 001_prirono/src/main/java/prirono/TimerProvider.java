package prirono;

/**
 * Gives the timer of an engine instance.
 */
public interface TimerProvider {
    /**
     * The timer of the engine instance given by connection.
     */
    AbstractNonLogging getTimer(SessionContext connection);
}
