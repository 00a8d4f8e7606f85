package prirono;

import prirono.xml.XmlNode;

/** Creates sessions and holds the settings they use.
 */
public interface SessionFactory
{

    /** Creates a new session for the given context and endpoint. */
    public abstract ReadableTrailers createHandler(TaskContext ctx, SerialMarker endpoint);

    /** Returns the settings of this factory.
     */
    public abstract XmlNode getSource();

    /** Registers a service group that runs in the given context. */
    public abstract void register(TaskContext ctx, ServiceGroup group);

}
