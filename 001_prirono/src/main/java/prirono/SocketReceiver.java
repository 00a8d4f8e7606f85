package prirono;

import prirono.io.OctoBuffer;

/**
 * <p>
 * PacketListener for a server socket: forwards incoming sockets to the
 * receiver that has been set, or rejects them.
 * </p>
 */
public class SocketReceiver extends PrefixCallback implements Source  {
    /**
     * The config of the owner service. Used only for the trace outputs.
     */
    private PacketListener receiver;

    /**
     * Used only for the trace flags read in deliver.
     */
    private final ServiceGroup config;

    /**
     * The local address of the server socket.
     */
    private Endpoint localAddress;

    /**
     * localAddress must already be set. A change of address class is reported as a soft assertion,
     * but the new address is still taken.
     */
    @Override
    protected void onStart(AbstractAddress channelAddress) {
        if (!channelAddress.equals(this.localAddress)) {
            if (channelAddress.getClass() != this.localAddress.getClass())
                Assert.checkSoft(false,
                        this.localAddress + " became " + channelAddress + " in " + this);
            this.localAddress = (Endpoint) channelAddress;
        }
    }	
    

    /**
     * <p>
     * Passes an incoming socket to the receiver, or finishes it if the
     * server socket has shut down or no receiver is set.
     * </p>
     * 
     * @param packet  The incoming packet
     * @param socket  The incoming socket
     */
    @Override
    public void onPacket(OctoBuffer packet, ListeningSocket socket) {
    	// Must run on the scheduler's working thread.
    	component.assertWorkingThread();
		if (!isClosed() && this.receiver!=null) {
			// Receivers that are PrefixListeners are not traced here.
			if (config.settings.logEnabled &&
					!(receiver instanceof PacketHandler))
				EngineLog.log("Received " + socket.getInput() +
						" --> " + this.localAddress + " --> " + this.receiver, 15, "socksys");
			receiver.onPacket(packet, socket) ;
		}
		else {
			if (config.settings.logBadClients)
				EngineLog.log(
						"Rejecting " + socket.getInput() + " --> " + this.localAddress +
						(isClosed() ? ": server socket has shut down" : ": no receiver set")
						, 15, "socksys");

			// A rejected socket is finished here and never reaches a receiver.
			socket.onFinish();
		}
	}

    /**
     * The session's system supplies the config used for tracing.
     */
    public SocketReceiver(ConnectContext session, Endpoint localAddress) {
    	super(session.component);
        this.config = session.system;
        this.localAddress = localAddress;
    }

    @Override
    public final Endpoint getInput() {
        return localAddress;
    }

    @Override
    public final void attach(PacketListener attachment) {
        setReceiver(attachment);
    }

    @Override
    public final void setReceiver(PacketListener receiver) {
        this.receiver = receiver;
    }

    public final void setLocalAddress(Endpoint localAddress) {
        this.localAddress = localAddress;
    }

    @Override
    public AbstractAddress newInbound() {
        return getInput();
    }

}
