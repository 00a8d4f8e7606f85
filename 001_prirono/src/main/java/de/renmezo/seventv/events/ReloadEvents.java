package de.renmezo.seventv.events;

/**
 * Holder for the reload event; it names the content type of the list to clear.
 */
public class ReloadEvents {
    public static class ReloadEvent {
        private int contentType;

        public ReloadEvent(int contentType) {
            this.contentType = contentType;
        }

        public int getContentType() {
            return contentType;
        }
    }
}
