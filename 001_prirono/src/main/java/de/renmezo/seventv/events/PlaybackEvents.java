/*
 * Payload-free playback events for start, stop, pause and seek, each told apart from the others
 * only by its class.
 */
package de.renmezo.seventv.events;

public class PlaybackEvents {

    public static class PlaybackStartEvent {
        public PlaybackStartEvent() {
        }

    }

    public static class PlaybackStopEvent {
        public PlaybackStopEvent() {
        }
    }

    public static class PlaybackPauseEvent {
        public PlaybackPauseEvent() {
        }
    }

    public static class PlaybackSeekEvent {
        public PlaybackSeekEvent() {
        }
    }
}
