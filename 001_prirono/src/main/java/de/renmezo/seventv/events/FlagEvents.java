/*
 * Flag-related events: FlagResetEvent carries no data, and each trial event stores an enabled flag
 * given at construction, which starts as false before the constructor assigns it.
 */
package de.renmezo.seventv.events;

public class FlagEvents {
    public static class FlagResetEvent {
        public FlagResetEvent() {
        }
    }

    public static class TrialDisabledEvent {
        private boolean enabled = false;

        public TrialDisabledEvent(boolean enabled) {
            this.enabled = enabled;
        }

    }

    public static class TrialEnabledEvent {
        private boolean enabled = false;

        public TrialEnabledEvent(boolean enabled) {
            this.enabled = enabled;
        }

    }
}
