/*
 * Holds DismissEvent, a data-free event whose type alone is the signal.
 */
package de.renmezo.seventv.events;

public class DismissEvents {
    public static class DismissEvent {

        public DismissEvent() {
        }
    }
}
