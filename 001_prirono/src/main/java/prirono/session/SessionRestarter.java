/*
 * A scheduled task that re-enters StreamSession.reinitializeIfDue once the restart back-off delay
 * has passed.
 */
package prirono.session;

public class SessionRestarter implements Runnable {
    final StreamSession owner;
    SessionRestarter(StreamSession stream_session) {
        owner = stream_session;
    }

    @Override
    public void run() {
        owner.reinitializeIfDue();
    }
}
