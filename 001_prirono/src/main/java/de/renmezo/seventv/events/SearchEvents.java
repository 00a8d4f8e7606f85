/*
 * Payload-free filter and search query events, distinguished only by their class.
 */
package de.renmezo.seventv.events;

public class SearchEvents {

    public static class FilterEvent {
        public FilterEvent() {
        }
    }

    public static class SearchQueryEvent {
        public SearchQueryEvent() {
        }
    }
}
