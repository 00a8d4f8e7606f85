/*
 * A progress listener for child stream sessions: a value of 1000 clears the restart-pending flag,
 * any other value sets it, and each value is then forwarded.
 */
package prirono.session;

import prirono.IntListener;

public class SessionProgressHandler implements IntListener {

    final StreamSession session;

    @Override
    public void accept(final int aProgress) {
        if(aProgress==1000) {
            StreamSession.setRestartPending(session, false);
        }
        else {
            StreamSession.setRestartPending(session, true);
        }

        StreamSession.notifyProgress(session, aProgress);
    }

    SessionProgressHandler(StreamSession aSession) {
        session = aSession;
    }
}
