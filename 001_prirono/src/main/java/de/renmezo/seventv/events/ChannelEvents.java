/*
 * Groups the channel-related event and state types as static nested classes. ChannelSwitchEvent is
 * the only one that can be written to a Parcel and placed in a HistoryStack, where it is keyed by
 * its channel identifier. MenuBarEvent wraps a MenuBar and ChannelPlaceholderEvent carries
 * nothing. ChannelState holds a channel index with live and HD flags, plus a highlight flag that
 * can be changed after construction.
 */
package de.renmezo.seventv.events;

import android.os.Parcel;
import android.os.Parcelable;

import de.renmezo.seventv.core.HistoryStack;
import de.renmezo.seventv.models.MenuBar;

public class ChannelEvents {
    /**
     * A channel switch request that also serves as a history entry: getIdentifier returns the
     * channel identifier, so two switches to the same channel share one identifier.
     */
    public static class ChannelSwitchEvent implements HistoryStack.Stackable {
        private int channelIndex;
        private int targetIndex;
        private String channelIdentifier;
        private boolean highlighted;
        private boolean hd;

        public ChannelSwitchEvent(int channelIndex, int targetIndex, String channelIdentifier, boolean highlighted, boolean hd) {
            this.highlighted = highlighted;
            this.channelIndex = channelIndex;
            this.targetIndex = targetIndex;
            this.channelIdentifier = channelIdentifier;
            this.hd = hd;
        }

        public int getChannelIndex() {
            return channelIndex;
        }

        /**
         * Satisfies Stackable by reusing the channel identifier, the same value that
         * getChannelIdentifier returns.
         */
        @Override
        public String getIdentifier() {
            return channelIdentifier;
        }

        public int getTargetIndex() {
            return targetIndex;
        }

        public String getChannelIdentifier() {
            return channelIdentifier;
        }

        public boolean isHighlighted() {
            return highlighted;
        }

        public boolean isHd() {
            return hd;
        }

        /**
         * Rebuilds an event from a Parcel. Fields are read in exactly the order writeToParcel
         * writes them (highlighted, hd, channelIndex, targetIndex, channelIdentifier), so changing
         * one side without the other scrambles the values.
         */
        public ChannelSwitchEvent(Parcel in) {
            // Booleans travel as single bytes, and only the byte 1 reads back as true.
            this.highlighted = in.readByte() == 1;
            this.hd = in.readByte() == 1;
            this.channelIndex = in.readInt();
            this.targetIndex = in.readInt();
            this.channelIdentifier = in.readString();
        }

        @Override
        public int describeContents() {
            // Returns 0 because the parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int i) {
            // Write order must match the Parcel constructor; for example highlighted=true and
            // hd=false go out as bytes 1 then 0, before the two ints and the string.
            dest.writeByte((byte) (this.highlighted ? 1 : 0));
            dest.writeByte((byte) (this.hd ? 1 : 0));
            dest.writeInt(this.channelIndex);
            dest.writeInt(this.targetIndex);
            dest.writeString(this.channelIdentifier);
        }

        /**
         * Android finds this public static CREATOR field by name when unparcelling, so it must
         * keep this name and stay static.
         */
        public static final ChannelSwitchCreator CREATOR = new ChannelSwitchCreator();

        public static class ChannelSwitchCreator implements Parcelable.Creator<ChannelSwitchEvent> {

            @Override
            public ChannelSwitchEvent createFromParcel(Parcel parcel) {
                return new ChannelSwitchEvent(parcel);
            }

            @Override
            public ChannelSwitchEvent[] newArray(int size) {
                return new ChannelSwitchEvent[size];
            }
        }
    }

    public static class MenuBarEvent {
        private MenuBar menuBar;

        public MenuBarEvent(MenuBar menuBar) {
            this.menuBar = menuBar;
        }

        public MenuBar getMenuBar() {
            return menuBar;
        }
    }

    public static class ChannelPlaceholderEvent {
    }

    public static class ChannelState {
        private int channelIndex;
        private boolean highlighted;
        private boolean live;
        private boolean hd;

        /**
         * highlighted is not a constructor argument; it starts false and changes only through
         * setHighlighted.
         */
        public ChannelState(int channelIndex, boolean live, boolean hd) {
            this.channelIndex = channelIndex;
            this.live = live;
            this.hd = hd;
        }

        public int getChannelIndex() {
            return channelIndex;
        }

        public boolean isHighlighted() {
            return highlighted;
        }

        public void setHighlighted(boolean highlighted) {
            this.highlighted = highlighted;
        }

        public boolean isLive() {
            return live;
        }

        public boolean isHd() {
            return hd;
        }
    }
}
