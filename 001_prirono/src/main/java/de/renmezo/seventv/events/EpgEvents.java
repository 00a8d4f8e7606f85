/*
 * Event types for programme guide entries. EpgItemEvent bundles an EPGItem with the identifier of
 * its channel and flags telling whether the entry is showing, is current or has a reminder.
 * ChannelIdentifierEvent carries only a channel identifier.
 */
package de.renmezo.seventv.events;

import de.renmezo.seventv.models.epg.EPGItem;

public class EpgEvents {
    public static class EpgItemEvent {
        private EPGItem item;
        private boolean showing;
        private boolean current;
        /**
         * Not set by the constructor and has no setter, so isSelected returns the field's default,
         * false.
         */
        private boolean selected;
        private boolean hasReminder;
        private String channelIdentifier;

        /**
         * Argument order differs from field order: channelIdentifier comes second, before the
         * three flags showing, current and hasReminder.
         */
        public EpgItemEvent(EPGItem item, String channelIdentifier, boolean showing, boolean current, boolean hasReminder) {
            this.item = item;
            this.showing = showing;
            this.current = current;
            this.channelIdentifier = channelIdentifier;
            this.hasReminder = hasReminder;
        }

        public boolean isSelected() {
            return selected;
        }

        public String getChannelIdentifier() {
            return channelIdentifier;
        }

        public EPGItem getItem() {
            return item;
        }

        /**
         * Reports the hasReminder constructor argument.
         */
        public boolean isReminderSet() {
            return hasReminder;
        }

        public boolean isCurrent() {
            return current;
        }

        public boolean isShowing() {
            return showing;
        }
    }

    public static class ChannelIdentifierEvent {
        private String channelIdentifier;

        public ChannelIdentifierEvent(String channelIdentifier) {
            this.channelIdentifier = channelIdentifier;
        }

        public String getChannelIdentifier() {
            return channelIdentifier;
        }
    }
}
