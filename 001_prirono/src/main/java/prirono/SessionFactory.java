package prirono;

import prirono.xml.XmlNode;

/** Creates sessions and holds the settings they use.
 */
public interface SessionFactory
{

    /** Creates a new session for the given context and endpoint. */
    public abstract ReadableTrailers openSession(TaskContext ctx, SerialMarker endpoint);

    /** Returns the settings of this factory.
     */
    public abstract XmlNode getSettings();

}
