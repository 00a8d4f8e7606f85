/*
 * Routes clicks on screen objects to the right destination and builds the tracking values sent
 * with them. Static helpers attach click listeners to lists and item views. Those listeners create
 * a navigator bound to the activity and call openObject, which dispatches by item type: live items
 * post a channel event, date videos with a partial start position go to the activity, other videos
 * play, and formats open a sub screen. Each launch passes a channel position from
 * getChannelPosition together with the current channel id.
 */
package de.renmezo.seventv.format;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.activities.SubActivity;
import de.renmezo.seventv.activities.SubVideoActivity;
import de.renmezo.seventv.core.ChannelManager;
import de.renmezo.seventv.core.PopupMenus;
import de.renmezo.seventv.events.EpgEvents;
import de.renmezo.seventv.tracking.LegacyTrackingUtils;
import de.renmezo.seventv.models.FormatIdItem;
import de.renmezo.seventv.models.FormatItem;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.models.SubMenuItem;
import de.renmezo.seventv.models.videoitem.VideoItem;
import de.renmezo.seventv.models.videoitem.VideoItemDate;
import de.renmezo.seventv.models.videoitem.VideoItemLive;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.List;

public class FormatNavigator {
    /**
     * Used by the instance methods; openObject returns early when it is null or finishing.
     */
    private MegaActivity activity;

    /**
     * Returns three values: channel, format title and video title, each defaulting to the channel
     * manager's tracking key or "unknown". For a format, its first channel reference wins and its
     * title fills both title slots. For a video, the channel comes from the station id (live) or
     * the first channel reference, and the two titles fill their slots separately. Any other type
     * keeps the defaults.
     */
    public static String[] getTrackingStrings(MegaActivity context, ScreenObject item) {
        String[] result = new String[]{
                ChannelManager.getInstance(context).getWebtrekkKey() ,
                "unknown",
                "unknown"
        };
        if(item instanceof FormatItem){
            List<String> channels = ((FormatItem) item).getChannelReference();
            if(!channels.isEmpty()){
                result[0] = channels.get(0);
            }
            if(!TextUtils.isEmpty(item.getTitle())){
                result[1] = item.getTitle();
                result[2] = item.getTitle();
            }
        }else if(item instanceof VideoItem){
            // The live check comes first, so a live item is never given a channel from its
            // references.
            if(item instanceof VideoItemLive){
                result[0] = ((VideoItemLive) item).getStationId() ;
            }else{
                List<String> channels = ((VideoItem) item).getChannelReference();
                if(!channels.isEmpty()){
                    result[0] = channels.get(0);
                }
            }
            if(!TextUtils.isEmpty(item.getFormatTitle())){
                result[1] = item.getFormatTitle();
            }
            if(!TextUtils.isEmpty(item.getVideoTitle())){
                result[2] = item.getVideoTitle();
            }
        }
        return result;
    }

    /**
     * Returns the channel manager's id for the item's first referenced channel, or -1 in two
     * cases: the item has no references, or that channel equals the saved channel. Example: saved
     * "A" with references ["B","C"] looks up "B"; with references ["A"] the result is -1.
     */
    public static int getChannelPosition(MegaActivity context,FormatIdItem item) {
        String savedChannel = ChannelManager.getInstance(context).getSavedChannelName();
        String resolvedChannel = resolveChannel(item, savedChannel);

        if(!TextUtils.isEmpty(resolvedChannel)) {
            return findChannelPosition(context, savedChannel, resolvedChannel);
        }
        return -1;
    }

    protected static String resolveChannel(FormatIdItem item, String savedChannel) {
        String resolvedChannel = null;
        // Only a non-null, non-empty reference list produces a channel; otherwise null is returned
        // and the caller yields -1.
        if (item.getChannelReference() != null && !item.getChannelReference().isEmpty()) {
            resolvedChannel = firstChannelOrDefault(savedChannel, item.getChannelReference());
        }
        return resolvedChannel;
    }

    protected static int findChannelPosition(MegaActivity context, String savedChannel, String channelToSearch) {
        int channelPosition = -1;

        if (!TextUtils.isEmpty(channelToSearch)) {
            // Matching the saved channel means no switch is needed, so -1 is kept.
            if (!savedChannel.equals(channelToSearch)) {
                ChannelManager manager = ChannelManager.getInstance(context);
                channelPosition = manager.getChannelIdByName(channelToSearch);
            }
        }

        return channelPosition;
    }

    /**
     * Takes the first reference when one exists, else falls back to the saved channel.
     */
    protected static String firstChannelOrDefault(String savedChannel, List<String> channelReferences) {
        String channelToSearch;
        if (channelReferences != null && !channelReferences.isEmpty()) {
            channelToSearch = channelReferences.get(0);
        } else {
            channelToSearch = savedChannel;
        }
        return channelToSearch;
    }

    /**
     * Videos supply their video title and id, and formats supply their title and id. Unknown types
     * keep empty strings but still get the listener. A null item leaves the view untouched.
     */
    public static void bindItemClick(final Context context, final PopupMenus.ItemDeleteListener itemDeleteListener, View clickView, final ScreenObject item, final int position, final String subHeader) {
        if(item != null){
            String title = "";
            String videoId = "";
            String formatId = "";
            if(item instanceof VideoItem){
                title = item.getVideoTitle();
                videoId = item.getId();
            }else if(item instanceof FormatItem){
                title = item.getTitle();
                formatId = item.getId();
            }
            setClickListener(context, itemDeleteListener, clickView, title, position, formatId, videoId, item);
        }
    }

    /**
     * The values are captured when the listener is bound, so a later change to the item does not
     * update the popup's title or ids.
     */
    protected static void setClickListener(final Context context, final PopupMenus.ItemDeleteListener itemDeleteListener, View clickView, final String title, final int position, final String formatId, final String videoId, final ScreenObject item) {
        if(clickView != null) {
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenus.showPopupMenu(context, itemDeleteListener, v, title, position, formatId, videoId, item);
                }
            });
        }
    }

    public static void openSubMenu(MegaActivity activity, SubMenuItem item) {
        ChannelManager manager = ChannelManager.getInstance(activity);
        int currentChannel = manager.getCurrentChannelId();
        int pos = getChannelPosition(activity, item);
        SubActivity.launch(activity, item.getScreenLink(), pos, currentChannel);
    }

    /**
     * Unlike setListClickListener, each click first records a tracking pair for the clicked and
     * previous screens, and only then opens the item.
     */
    public static void setHListClickListener(final MegaActivity activity, HListView list, final Screen clicked, final Screen old) {
        final FormatNavigator navigator = new FormatNavigator(activity);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openScreen(activity, clicked, (ScreenObject) parent.getAdapter().getItem(position), old);
                navigator.openObject((ScreenObject) parent.getAdapter().getItem(position),
                        position);
            }
        });
    }

    /**
     * Opens the clicked item without sending tracking.
     */
    public static void setListClickListener(final MegaActivity activity, ListView list) {
        final FormatNavigator navigator = new FormatNavigator(activity);
        list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                navigator.openObject((ScreenObject) parent.getAdapter().getItem(position),
                        position);
            }
        });
    }

    protected static void openScreen(MegaActivity activity, Screen screen_clicked, ScreenObject object, Screen parent) {
        LegacyTrackingUtils.trackScreenPair(activity, screen_clicked, parent, getTrackingStrings(activity, object));
    }

    public FormatNavigator(MegaActivity activity) {
        this.activity = activity;
    }

    /**
     * Checks run in a fixed order: live before video, then format. A live item that is also a
     * VideoItem therefore never reaches playback. Items of any other type are ignored.
     */
    public void openObject(ScreenObject item, int position) {
        if(activity == null || activity.isFinishing() || item == null) {
            return;
        }
        if (item instanceof VideoItemLive) {
            openLive((VideoItemLive) item);
        } else if (item instanceof VideoItem) {
            openVideoAt((VideoItem) item, position);
        } else if (item instanceof FormatItem) {
            openFormat((FormatItem) item);
        }
    }

    /**
     * Passes -1 as the position because no list row is involved.
     */
    public static void handleClick(MegaActivity activity, ScreenObject object) {
        new FormatNavigator(activity).openObject(object, -1);
    }

    /**
     * Opens the format's link in a sub activity with the resolved channel position and the current
     * channel id.
     */
    private void openFormat(FormatItem item) {
        ChannelManager manager = ChannelManager.getInstance(activity);
        int currentChannel = manager.getCurrentChannelId();
        int pos = getChannelPosition(activity, item);
        SubActivity.launch(activity, item.getLink(), pos, currentChannel);
    }

    /**
     * Plays the item directly, skipping the partial-start check in openVideoAt.
     */
    public static void openDate(MegaActivity activity, VideoItemDate item) {
        FormatNavigator manager = new FormatNavigator(activity);
        manager.playVideo(item);
    }

    /**
     * Example: a date item with start position 0.5 goes to showUserContent, while 0.0 or 1.0 is
     * played.
     */
    private void openVideoAt(VideoItem item, int position) {
        // partially watched date items are handed to the activity instead of being played directly
        if (item instanceof VideoItemDate
                && item.getInitialStartPosition() > 0.0f
                && item.getInitialStartPosition() < 1.0f) {
            // The list position is not used on either branch.
            activity.showUserContent((VideoItemDate) item);
        } else {
            playVideo(item);
        }
    }

    protected void playVideo(VideoItem item){
        ChannelManager manager = ChannelManager.getInstance(activity);
        int currentChannel = manager.getCurrentChannelId();
        int pos = getChannelPosition(activity, item);
        SubVideoActivity.showVideo(activity, item, pos, currentChannel, false, false);
    }

    /**
     * Only posts the station id on the default event bus; nothing is launched here.
     */
    private void openLive(VideoItemLive stream) {
        de.greenrobot.event.EventBus.getDefault().post(new EpgEvents.ChannelIdentifierEvent(stream.getStationId()));
    }

}
