package prirono.session;

import prirono.ListeningSocket;
import prirono.Refreshable;
import prirono.io.InputSource;

/**
 * Write listener. It writes until the buffer is empty, then unregisters itself and sets the shared
 * flag that lets PrepareSocketReader look for end of stream.
 */
public class PrepareSocketWriter implements Refreshable{
    final PrepareConnectTask owner;

    private final  InputSource buffer;
    private final ListeningSocket prepareSocket;
    private final boolean[] writeDone;

    PrepareSocketWriter(PrepareConnectTask prepareConnectTask,
            InputSource aBuffer, ListeningSocket aPrepareSocket, boolean[] aHasCompletelyWritten) {
        owner=prepareConnectTask;
        buffer=aBuffer;
        prepareSocket=aPrepareSocket;
        writeDone=aHasCompletelyWritten;
    }

    @Override
    public void refresh() {
        if(buffer.readableBytes()>0){
            PrepareConnectTask.getOwner(owner).logMessage("Writing to prepare socket ...",15, "josa2");
            prepareSocket.write(buffer);
        }
        else {
            PrepareConnectTask.getOwner(owner).logMessage("We have written all data to prepare socket. ",15, "josa2");
            prepareSocket.setWriteListener((Refreshable)null);
            writeDone[0]=true;
        }
    }
}
