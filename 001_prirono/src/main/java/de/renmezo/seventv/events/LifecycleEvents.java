/*
 * Data-free pause and resume events; receivers react to the event type alone.
 */
package de.renmezo.seventv.events;

public class LifecycleEvents {
    public static class PauseEvent {
    }

    public static class ResumeEvent {
    }
}
