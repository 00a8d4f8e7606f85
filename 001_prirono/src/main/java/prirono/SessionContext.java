package prirono;

import prirono.xml.XmlNode;

/**
 * What the log and the timers take from an engine instance: its settings.
 */
public interface SessionContext {
    /**
     * The settings of the engine instance, as an XML node.
     */
    XmlNode getPacketCodec();
}
