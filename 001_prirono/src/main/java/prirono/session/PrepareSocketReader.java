/*
 * A listener on the prepare socket that, once the paired writer has flagged all data as written,
 * reads the socket to find the end of stream. The flag is the first slot of a boolean array shared
 * with PrepareSocketWriter, so both objects see the same value.
 */
package prirono.session;

import prirono.SourceListener;
import prirono.ListeningSocket;
import prirono.io.OctoBuffer;

public class PrepareSocketReader implements SourceListener {

    final PrepareConnectTask owner;

    PrepareSocketReader(PrepareConnectTask prepareConnectTask,
            boolean[] aHasCompletelyWritten, ListeningSocket aPrepareSocket) {
        owner=prepareConnectTask;
        writeDone=aHasCompletelyWritten;
        prepareSocket=aPrepareSocket;
    }

    private final ListeningSocket prepareSocket;
    private final boolean[] writeDone;

    @Override
    public void perform() {
        if(writeDone[0]) {
            PrepareConnectTask.getOwner(owner).logMessage("Trying to read from prepare socket (to detect end of stream). ",15,"josa2");
            // The bytes read go into a fresh buffer that is then discarded; a result of -1 means
            // end of stream and leads to onFinish.
            int aReadBytes= 
                prepareSocket.read(new OctoBuffer());
            if(aReadBytes==-1) {
                PrepareConnectTask.getOwner(owner).logMessage("Closing down prepare socket since the end of stream has been reached.",15,"josa2");
                prepareSocket.onFinish();
            }
            else {
                PrepareConnectTask.getOwner(owner).logMessage("Have read (and skipped) "+aReadBytes+
                    " bytes from the prepare socket, but has still not reached end of stream. ", 15, "josa2");
            }
        }
    }
}
