/*
 * A deferred task that, when run, sets the session's controller status to 5.
 */
package prirono.session;

public class PlaySessionStarter implements Runnable {

    final StreamSession session;

    PlaySessionStarter(StreamSession octolink) {
        session = octolink;
    }

    @Override
    public void run() {
        StreamSession.getController(session).setStatus((byte) 5);
    }
}
