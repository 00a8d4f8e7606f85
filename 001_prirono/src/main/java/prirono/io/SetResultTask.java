package prirono.io;

import prirono.ChildShutdown;
import prirono.ConnectedSocket;
import prirono.StreamCallback;

/** Reports the payload of an event, or the default result if it has none,
 * to a StreamCallback when run.
 */
public class SetResultTask implements Runnable {
    private final ConnectedSocket event;
    private final StreamCallback target;

    SetResultTask(ConnectedSocket event, StreamCallback target) {
        this.event = event;
        this.target = target;
    }

    @Override
    public void run() {
        final Object payload = event.getPayload();
        // Without a payload, the default result is used with the event's socket attached.
        if (payload != null)
            target.onResult(ChildShutdown.create(event, payload));
        else
            target.onResult(ChildShutdown.STOP.withContext(event));
    }
}
