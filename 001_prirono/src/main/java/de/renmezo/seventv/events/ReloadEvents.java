package de.renmezo.seventv.events;

/**
 * Holder for the reload marker event.
 */
public class ReloadEvents {
    public static class ReloadEvent {
        public ReloadEvent() {
        }
    }
}
