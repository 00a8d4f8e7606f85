/*
 * Subtype of PacketListener that declares no members of its own.
 */
package prirono;

public interface PacketHandler extends PacketListener {
}
