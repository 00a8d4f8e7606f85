/*
 * Screen state events. TimedScreenLinkEvent pairs a timestamp with a screen link and exposes
 * neither. ScreenStatusEvent carries a timestamp, a retry count, a Screen and a screen link; the
 * Screen and a status code can still be changed after construction.
 */
package de.renmezo.seventv.events;

import de.renmezo.seventv.models.Screen;

public class ScreenStateEvents {

    public static class TimedScreenLinkEvent {
        private long timestamp;
        private String screenLink;

        public TimedScreenLinkEvent(long timestamp, String screenLink) {
            this.timestamp = timestamp;
            this.screenLink = screenLink;
        }
    }

    public static class ScreenStatusEvent {
        private long timestamp;
        private Screen screen;
        private String screenLink;
        private int retryCount;
        /**
         * Not a constructor argument: it stays 0 until setStatusCode is called, so a receiver that
         * reads it first sees 0.
         */
        private int statusCode;

        /**
         * timestamp and retryCount come first, then the Screen and the link; the status code is
         * set separately.
         */
        public ScreenStatusEvent(long timestamp, int retryCount, Screen screen, String screenLink) {
            this.timestamp = timestamp;
            this.retryCount = retryCount;
            this.screen = screen;
            this.screenLink = screenLink;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public Screen getScreen() {
            return screen;
        }

        public void setScreen(Screen screen) {
            this.screen = screen;
        }

        public String getScreenLink() {
            return screenLink;
        }

        public int getRetryCount() {
            return retryCount;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }
    }
}
