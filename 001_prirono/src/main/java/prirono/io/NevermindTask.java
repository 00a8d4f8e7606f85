/*
 * Holds a listener and a socket event; when run, it passes the listener a ChildShutdown built from
 * the event and its payload.
 */
package prirono.io;

import prirono.ChildShutdown;
import prirono.ConnectedSocket;
import prirono.EventListener;

/** Callback for nevermind event types. */
public class NevermindTask implements Runnable {
    private final EventListener target;
    private final ConnectedSocket event;

    NevermindTask(EventListener target, ConnectedSocket event) {
        this.target = target;
        this.event = event;
    }

    @Override
    public void run() {
        // The payload is read when the task runs, not when it is created.
        target.onEvent(ChildShutdown.create(event, event.getPayload()));
    }
    
    @Override
    public String toString() {
        return "arNevermind on " + target;
    }
}
