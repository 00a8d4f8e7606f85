package prirono.xmlsession;

/**
 * Marker for packet consumers that are used as xml handlers.
 */
public interface XmlHandler extends PacketConsumer {
}
