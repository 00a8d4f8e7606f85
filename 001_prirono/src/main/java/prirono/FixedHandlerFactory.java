/*
 * Session factory bound to a fixed XML source. It answers every handler request with the shared
 * FailureOp.failure handler and records no registrations.
 */
package prirono;

import prirono.xml.XmlNode;

public final class FixedHandlerFactory implements SessionFactory
{
    /**
     * Returned unchanged by getSource.
     */
    private final XmlNode source;

    @Override
    public ExtendedHandler createHandler(final TaskContext task, final SerialMarker request) {
        return FailureOp.failure;
    }

    /**
     * A fixed factory keeps no groups.
     */
    @Override
    public void register(final TaskContext context, final ServiceGroup group) {
    }

    public FixedHandlerFactory(final XmlNode source) {
        super();
        this.source = source;
    }

    @Override
    public XmlNode getSource() {
        return this.source;
    }
}
