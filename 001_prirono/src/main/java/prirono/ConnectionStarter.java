package prirono;

import prirono.io.OctoBuffer;

/**
 * Once a socket is ready, builds and starts one connection operation that shares the batch's task
 * list and counters.
 */
public final class ConnectionStarter implements PacketListener {
    final BatchOperation owner;
    private Address config;

    @Override
    public void onPacket(OctoBuffer buffer, ListeningSocket socket) {
        ManagedOperation operation =
                new ChannelWrapOperation(owner.getContext(), socket, config, new HeaderRewriter(BatchOperation.tasksOf(owner)), new MpegTsRewriter(BatchOperation.tasksOf(owner)), BatchOperation.successCountOf(owner), BatchOperation.failCountOf(owner));

        // The operation becomes a child of the batch before it starts, so it stops with the batch.
        BatchOperation.addChild(owner, operation);
        operation.start();
    }

    public ConnectionStarter(BatchOperation owner, Address config) {
        this.owner = owner;
        this.config = config;
    }
}
