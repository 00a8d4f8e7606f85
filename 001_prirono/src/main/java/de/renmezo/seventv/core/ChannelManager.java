/*
 * Holds the loaded menu bar and the current channel selection, and persists the selection (id and
 * name) and a short history of channel names in default SharedPreferences. It is an
 * application-wide singleton registered on the default EventBus. A MenuBarEvent installs a
 * non-empty menu bar and seeds the first selection once, and a ChannelState event switches channel
 * and posts a ChannelSwitchEvent with the old id and name. The current id always comes from
 * preferences, so it can name a channel the loaded menu bar lacks.
 */
package de.renmezo.seventv.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;


import de.obvovan.myvideo.R;
import de.greenrobot.event.EventBus;
import de.renmezo.seventv.events.ChannelEvents;
import de.renmezo.seventv.models.MenuBar;
import de.renmezo.seventv.models.MenuChannel;
import de.renmezo.seventv.models.MenuItem;
import de.renmezo.seventv.tracking.LegacyTrackingUtils;

import java.util.List;

public class ChannelManager {

    /**
     * Created on the first getInstance call; context arguments passed to later calls are ignored.
     */
    private static ChannelManager instance;
    private Context context;
    private MenuBar menuBar;

    public static synchronized ChannelManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChannelManager(context);
        }

        return instance;
    }

    private ChannelManager(Context context) {
        // Keeps the application context so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
        // Registration happens only in the constructor, so the single instance is the one
        // subscriber here.
        EventBus.getDefault().register(this);
    }

    /**
     * Stores names joined by '-' under the key, and seeds an absent key with the saved current
     * name first. Up to five entries, the new name is appended, so 'A-B' plus C becomes 'A-B-C'.
     * With six entries the first one is dropped, so 'A-B-C-D-E-F' plus G becomes 'B-C-D-E-F-G'.
     */
    public void saveChannelHistory(MenuChannel menuChannel, String key) {
        SharedPreferences preferences = MegaApplication.getDefaultPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        String historyName = preferences.getString(key, null);
        if (historyName == null) {
            editor.putString(key, preferences.getString("currentChannelName", null));
            editor.commit();
        }
        String history = preferences.getString(key, null);
        String[] historyArr = history.split("-");
        if (historyArr.length > 5) {
            for (int i = 1; i <= 5; i++) {
                historyArr[i - 1] = historyArr[i];
            }
            historyArr[5] = menuChannel.getName();
            editor.putString(key, TextUtils.join("-", historyArr));
        } else {
            editor.putString(key, preferences.getString(key, null) + "-" + menuChannel.getName());
        }
        editor.commit();
        // Reads back the committed value and passes the split list to tracking.
        notifyChannelHistory(key, preferences.getString(key, null).split("-"));
    }

    public MenuChannel findChannelById(int channelId) {
        // Returns null when no menu bar or no channels are loaded; otherwise the first channel
        // with a matching id wins.
        if (menuBar == null || menuBar.getMenuChannels() == null || menuBar.getMenuChannels().isEmpty()) {
            return null;
        }
        for (MenuChannel menuChannel : menuBar.getMenuChannels()) {
            if (menuChannel.getIdAsInt() == channelId) {
                return menuChannel;
            }
        }
        return null;
    }

    public MenuChannel findChannelByName(String channelName) {
        if (menuBar == null || TextUtils.isEmpty(channelName)) {
            return null;
        }

        List<MenuChannel> menuChannels = menuBar.getMenuChannels();
        for (MenuChannel menuChannel : menuChannels) {
            if (channelName.equals(menuChannel.getName())) {
                return menuChannel;
            }
        }
        return null;
    }

    public int getChannelIdByName(String channelName) {
        if (menuBar == null || TextUtils.isEmpty(channelName)) {
            return -1;
        }

        List<MenuChannel> menuChannels = menuBar.getMenuChannels();
        for (MenuChannel menuChannel : menuChannels) {
            if (channelName.equals(menuChannel.getName())) {
                return menuChannel.getIdAsInt();
            }
        }
        return -1;
    }

    public String getChannelNameById(int channel) {
        MenuChannel menuChannelById = findChannelById(channel);
        return menuChannelById == null ? "" : menuChannelById.getName();
    }

    public String getWebtrekkKey() {
        MenuChannel menuChannelById = findChannelById(getCurrentChannelId());
        // Null when the current id is not in the loaded menu bar.
        return menuChannelById == null ? null : menuChannelById.getWebtrekkKey();
    }

    public MenuBar getMenuBar() {
        return menuBar;
    }

    public String getSavedChannelName() {
        SharedPreferences preferences = MegaApplication.getDefaultPreferences(context);
        return preferences == null ? "" : preferences.getString("currentChannelName", "");
    }

    public String getChannelIcon(boolean selected) {
        MenuChannel menuChannelById = findChannelById(getCurrentChannelId());
        return menuChannelById == null ? "" : selected ? menuChannelById.getIconSelected() : menuChannelById.getIcon();
    }

    public int getCurrentChannelId() {
        // Returns -1 when no channel was ever stored; initDefaultChannel and setFirstMenuChannel
        // each write this value once.
        return MegaApplication.getDefaultPreferences(context).getInt("CurrentChannelKey", -1);
    }

    public String getCurrentChannelName() {
        MenuChannel menuChannelById = findChannelById(getCurrentChannelId());
        // Falls back to the stored name when the menu bar is missing or lacks the id, for example
        // before the first MenuBarEvent.
        return menuChannelById == null ? getSavedChannelName() : menuChannelById.getName();
    }

    public MenuItem findMenuItemByLinkType(String linkType) {
        // A saved id that is not in the loaded menu bar has no items to search.
        if (menuBar == null || getCurrentChannelId() == -1 || findChannelById(getCurrentChannelId()) == null || TextUtils.isEmpty(linkType)) {
            return null;
        }
        List<MenuItem> menuItems = findChannelById(getCurrentChannelId()).getAllMenuItems();

        for (MenuItem item : menuItems) {
            // Items without a screen link are skipped, so only linkable items can match. The first
            // match in getAllMenuItems order wins.
            if (TextUtils.isEmpty(item.getScreenLink())) {
                continue;
            }
            if (item.getLinkType().equals(linkType)) {
                return item;
            }
        }

        return null;
    }

    /*
     * EventBus
     */
    public void onEvent(ChannelEvents.ChannelState channelState) {
        // Captured before setCurrentChannel overwrites the stored id.
        int oldId = getCurrentChannelId();
        // An index missing from the menu bar, or any index before a menu bar arrived, is ignored,
        // since setCurrentChannel dereferences the channel.
        MenuChannel menuChannel = findChannelById(channelState.getChannelIndex());
        if (menuChannel == null) {
            return;
        }
        setCurrentChannel(menuChannel);

        if (channelState.isHighlighted()) {
            // A highlighted switch reports no previous channel. Its name then comes from looking
            // up id -1, which gives an empty string unless some channel has that id.
            oldId = -1;
        }

        EventBus.getDefault().post(new ChannelEvents.ChannelSwitchEvent(channelState.getChannelIndex(), oldId, getChannelNameById(oldId), channelState.isLive(), channelState.isHd()));

    }

    public void onEvent(ChannelEvents.MenuBarEvent menuBarEvent) {
        MenuBar menuBar = menuBarEvent.getMenuBar();
        // A menu bar with no channels is ignored, and the previous one is kept.
        if (menuBar.getMenuChannels() != null && !menuBar.getMenuChannels().isEmpty()) {
            this.menuBar = menuBar;
            // Seeds the selection only for the first menu bar ever received, because its flag
            // persists.
            setFirstMenuChannel(menuBar.getSelectedMenuChannel());

            EventBus.getDefault().post(new ChannelEvents.ChannelPlaceholderEvent());
        }
    }

    // Setter
    public void setCurrentChannel(MenuChannel menuChannel) {
        SharedPreferences preferences = MegaApplication.getDefaultPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // History is saved before the new name is written, so a missing history starts with the
        // outgoing channel. The history commits through its own editor.
        saveChannelHistory(menuChannel, "lastChannelsMenu");
        editor.putInt("CurrentChannelKey", menuChannel.getIdAsInt());
        editor.putString("currentChannelName", menuChannel.getName());
        editor.commit();

    }

    /**
     * Writes the resource defaults only once. After that, the DefaultChannelSetKey flag stops
     * later calls from overwriting a chosen channel.
     */
    public void initDefaultChannel() {
        SharedPreferences preferences = MegaApplication.getDefaultPreferences(context);
        boolean defaultChannelSet = preferences.getBoolean("DefaultChannelSetKey", false);
        if (!defaultChannelSet) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("CurrentChannelKey", context.getResources().getInteger(R.integer.default_channel));
            editor.putString("currentChannelColor", context.getResources().getString(R.string.default_channel_color));
            editor.putString("currentChannelName", context.getResources().getString(R.string.default_channel_name));
            editor.putBoolean("DefaultChannelSetKey", true);
            editor.commit();
        }
    }

    /**
     * Uses a flag separate from initDefaultChannel's, so the menu bar's selected channel still
     * replaces the resource default, but only the first time.
     */
    public void setFirstMenuChannel(MenuChannel menuChannel) {
        if (menuChannel == null) {
            return;
        }
        SharedPreferences preferences = MegaApplication.getDefaultPreferences(context);
        boolean defaultChannelSet = preferences.getBoolean("firstMenuSelectionKey", false);
        if (!defaultChannelSet) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("CurrentChannelKey", menuChannel.getIdAsInt());
            editor.putString("currentChannelName", menuChannel.getName());
            editor.putBoolean("firstMenuSelectionKey", true);
            editor.commit();
        }
    }

    private void notifyChannelHistory(String key, String[] channelHistory) {
        // Passes the singleton itself to the tracking helper.
        LegacyTrackingUtils.trackChannelHistory(context, instance, key, channelHistory);
    }
}
