package prirono;

import java.io.IOException;
import java.util.Objects;

import prirono.io.OctoBuffer;
import prirono.io.Runnables;

/**
 * <p>
 * This class handles the moving of a particular TcpSocket into a different
 * TcpSelector.
 * </p>
 */
public class SocketMoveTask implements Runnable {

    /**
     * The socket that we want to move.
     */
    final TcpSocket socketWrapper;
    /**
     * The context that runs this task
     */
    private final TaskContext context;
    /**
     * The dispatcher to which the new socket is delivered.
     */
    private final PacketListener dispatcher;
    /**
     * The message to be delivered with the socket to the dispatcher.
     */
    private final OctoBuffer message;
    /**
     * Whether the task runs for the first time.
     */
    boolean firstAttempt;

    /**
     * Built once for the socket's channel. It is posted normally on the first run and posted
     * immediately on the second.
     */
    final Runnable cancelTask;

    SocketMoveTask(TcpSocket socketWrapper, TaskContext context, PacketListener dispatcher, OctoBuffer message) {
        this.socketWrapper = socketWrapper;
        this.context = context;
        this.dispatcher = dispatcher;
        this.message = message;
        this.firstAttempt = true;
        this.cancelTask = Runnables.createStartTask(socketWrapper);
    }

    /**
     * <p>
     * On the first run the task is handed to the destination selector; on the
     * next run a new socket wrapper is created and delivered to the dispatcher.
     * </p>
     */
    @Override
    public void run() {
        // The destination is looked up again on each run, from the owner of the socket's current
        // selector.
        TcpSelector destSelector = (TcpSelector) context.resolve(TcpSocket.getSelector(socketWrapper).owner);

        if (destSelector==null) {
            EngineLog.log("Move failed: Dest factory is null. Src is "
                    + TcpSocket.getSelector(socketWrapper).channelFactory, 10, "TcpSel");
            fail();
        } else if (destSelector.channelFactory != TcpSocket.getSelector(socketWrapper).channelFactory) {
            EngineLog.log("Cannot move from " + TcpSocket.getSelector(socketWrapper).channelFactory
                    + " to " + destSelector.channelFactory, 5, "TcpSel");
            fail();
        } else if (firstAttempt) {
            TcpSelector.transfer(destSelector, this);
            firstAttempt = false;
            
            context.post(cancelTask);
            
        } else {
            context.postImmediate(cancelTask);
            TcpSocket newSocket;
            try {
                // The new wrapper takes over the same channel under the destination selector.
                newSocket = new TcpSocket(Objects.requireNonNull(destSelector), TcpSocket.getChannel(socketWrapper), true);
            } catch (IOException e) {
                EngineLog.log(e, "Move failed: could not create new socket wrapper", 12, "TcpSel");
                fail();
                return;
            }
            dispatcher.onPacket(message, newSocket);        
        }
    }
    
    /**
     * Complete the operation with failure
     */
    private void fail() {
        TcpSocket.getChannel(socketWrapper).trigger();
        dispatcher.onPacket(message, new NullChannel(context, StatusCode.INTERNAL_ERROR,
                socketWrapper.getOutput(), socketWrapper.getInput()));
    }
}
