package prirono;


/**
 * A listening end: it hands the sockets that arrive on its local address to its receiver.
 */
public interface Source extends TaskExecutor {
    /**
     * The endpoint of the local address this source listens on.
     */
    Endpoint getInput();

    void attach(PacketListener listener);

    void setReceiver(PacketListener receiver);


    AbstractAddress newInbound();
}
