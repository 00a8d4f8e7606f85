/*
 * Abstract channel base that exposes a shared default Marker, a DefaultSupplier instance.
 */
package prirono;

public abstract class AbstractTransport extends DefaultShutdownController implements Channel
{
    public static final Marker DEFAULT;

    static {
        DEFAULT = new DefaultSupplier();
    }
}
