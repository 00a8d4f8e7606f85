package prirono;

import prirono.xml.XmlNode;

/**
 * Holds a fixed source; it never creates a working handler.
 */
public final class FixedHandlerFactory implements HandlerFactory
{
    private final XmlNode source;

    @Override
    public ExtendedHandler createHandler(final TaskContext task, final SerialMarker request) {
        return FailureOp.failure;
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
