/*
 * Holds a status code and an optional payload for a shutdown task, and classifies the code through
 * StatusMessages. The code starts at 10000, and isValid holds only for 40001.
 */
package prirono;

public abstract class AbstractStatus extends AbstractShutdownTask implements ShutdownStatus
{
    protected Object value;
    protected int status;

    public AbstractStatus() {
        super();
        status = 10000;
    }

    @Override
    public final Object getPayload() {
        return value;
    }

    @Override
    public final boolean isOpen() {
        return StatusMessages.isRunningCode(status);
    }

    /**
     * Whenever a payload is set, its text is returned instead of the code's description.
     */
    @Override
    public final String getStatusText() {
        if (value != null) {
            return value.toString();
        }
        return StatusMessages.describe(status);
    }

    @Override
    public final int getId() {
        return status;
    }

    @Override
    public final boolean isValid() {
        return status == 40001;
    }

    @Override
    public final boolean isClosed() {
        return StatusMessages.isShutdownCode(status);
    }
}
