/*
 * Declares no members and only extends PacketListener, so it inherits onPacket.
 */
package prirono;

public interface ConnectionListener extends PacketListener {

}
