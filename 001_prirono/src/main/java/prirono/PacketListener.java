/*
 * Declares a single callback, onPacket, which takes an OctoBuffer and a ListeningSocket.
 */
package prirono;

import prirono.io.OctoBuffer;

public interface PacketListener {

	public void onPacket(final OctoBuffer in, final ListeningSocket s);

}
