/*
 * Position events: PositionResetEvent carries nothing, and PositionChangeEvent carries the new int
 * position fixed at construction.
 */
package de.renmezo.seventv.events;

public class PositionEvents {

    public static class PositionResetEvent {
    }

    public static class PositionChangeEvent {
        private int position;

        public PositionChangeEvent(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }
    }
}
