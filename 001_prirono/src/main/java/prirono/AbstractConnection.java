/*
 * Base for connections that serve as Frame, ConnectionServices and SessionContext together; time
 * always comes from OctoClock.systemMillis, and subclasses supply the six collaborating services.
 */
package prirono;

import prirono.io.Frame;
import prirono.xml.XmlNode;

public abstract class AbstractConnection implements Frame, ConnectionServices, SessionContext {

    @Override
    public final long getTimeMillis() {
        return OctoClock.systemMillis();
    }

    public abstract LogCategory getSocketPool();

    public abstract ServiceGroup getDispatchGroup();

    public abstract AbstractNonLogging getRouteTable();

    public abstract TaskContext getSender();

    public abstract XmlNode getPacketCodec();
    public abstract SessionFactory getMetrics();

}
