/*
 * A write handler that pushes an input source into the prepare socket each time it is drained. On
 * finding the source empty, it detaches itself and sets the shared done flag that
 * PrepareSocketReader waits on.
 */
package prirono.session;

import prirono.ListeningSocket;
import prirono.WriteHandler;
import prirono.io.InputSource;

public class PrepareSocketWriter implements WriteHandler{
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
    public void drain() {
        if(buffer.readableBytes()>0){
            PrepareConnectTask.getOwner(owner).logMessage("Writing to prepare socket ...",15, "josa2");
            prepareSocket.write(buffer);
        }
        else {
            PrepareConnectTask.getOwner(owner).logMessage("We have written all data to prepare socket. ",15, "josa2");
            // The writer detaches first and then sets the flag, which lets the reader begin its
            // end-of-stream reads.
            prepareSocket.removeListener(this);
            writeDone[0]=true;
        }
    }
}
