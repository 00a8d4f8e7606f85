package prirono;

import prirono.io.OctoBuffer;

/**
 * A listening end: it hands the sockets that arrive on its local address to its receiver.
 */
public interface Source extends TaskQueue {
    Endpoint getInput();

    void attach(PacketListener listener);

    void setReceiver(PacketListener receiver);

    void deliver(OctoBuffer packet, ListeningSocket socket);

    AbstractConnection2 getParent();
}
