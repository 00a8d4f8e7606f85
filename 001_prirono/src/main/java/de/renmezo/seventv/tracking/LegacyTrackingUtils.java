/*
 * Deprecated collection of static tracking hooks for screens, formats, EPG items, videos,
 * settings, sponsors and favorites. capitalize is the only method with a body;
 * TrackingPaths.getSectionPath uses it to build path parts. Every track method has an empty body,
 * so calls return at once and read none of their arguments.
 */
package de.renmezo.seventv.tracking;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.core.ChannelManager;
import de.renmezo.seventv.live.LivePlayerController;
import de.renmezo.seventv.billing.SubscriptionPurchaseManager;
import de.renmezo.seventv.models.FormatItem;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.models.ads.AdSponsor;
import de.renmezo.seventv.models.epg.EPGItem;
import de.renmezo.seventv.models.videoitem.VideoItem;
import de.renmezo.seventv.models.videoitem.VideoItemDate;
import de.renmezo.seventv.push.NotificationBroadcastReceiver;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.settings.SettingsTitles;
import de.renmezo.seventv.user.FavoritesLoader;

@Deprecated
public class LegacyTrackingUtils {
    /**
     * Returns "" for null or empty input; otherwise uppercases the first character and lowercases
     * the rest of the whole string, using the default locale. Example: "hELLO wORLD" gives "Hello
     * world", and "a" gives "A".
     */
    public static String capitalize(String str) {
        String str2 = "";
        if (str == null || str.isEmpty()) {
            return str2;
        }
        // A single-character string takes the else branch and is only uppercased.
        if (str.length() > 1) {
            StringBuilder sb = new StringBuilder();
            sb.append(str.substring(0, 1).toUpperCase());
            sb.append(str.substring(1).toLowerCase());
            str2 = sb.toString();
        } else {
            str2 = str.toUpperCase();
        }
        return str2;
    }

    /**
     * Empty body; the purchase manager passed in is not read.
     */
    public static void trackSubscriptionState(SubscriptionPurchaseManager subscriptionState) {
    }

    /**
     * Like the other track methods below, the body is empty, so null arguments raise nothing here.
     */
    public static void trackEpgItem(Activity activity, Fragment fragment, EPGItem ePGItem) {
    }

    public static void trackContext(Context context) {
    }

    public static void trackFragment(Activity activity, Fragment fragment) {
    }

    public static void trackVideoItem(Activity activity, Fragment fragment, VideoItem videoItem, int i) {
    }

    public static void trackNotification(Context context, NotificationBroadcastReceiver notificationBroadcastReceiver) {
    }

    public static void trackFragmentFormatSelection(Fragment fragment, FormatItem formatItem, String str) {
    }

    public static void trackVideoDate(Fragment fragment, VideoItemDate videoItemDate) {
    }

    public static void trackFragmentName(Activity activity, Fragment fragment, String str) {
    }

    public static void trackVisibility(Activity activity) {
    }

    public static void trackSettings(Context context, int i, Fragment fragment, SettingsTitles settingsTitles) {
    }

    public static void trackSponsor(Activity activity, String str, AdSponsor adSponsor) {
    }

    public static void trackFragmentPair(Activity activity, Fragment fragment) {
    }

    public static void trackFormatSelection(Context context, FormatItem formatItem, Screen screen) {
    }

    public static void trackFormatContextRemoved(String str, FormatItem formatItem, Context context) {
    }

    public static void trackFavoriteFormat(String str, FormatItem formatItem, FavoritesLoader favoritesLoader) {
    }

    public static void trackChannelHistory(Context context, ChannelManager channelManager, String str, String[] strArr) {
    }

    public static void trackMegaScreen(MegaActivity megaActivity, Screen screen) {
    }

    public static void trackFragmentFormat(Fragment fragment, FormatItem formatItem, String str) {
    }

    public static void trackFormatScreen(Context context, FormatItem formatItem, Screen screen) {
    }

    public static void trackEpgVisibility(Activity activity, EPGItem ePGItem, boolean z) {
    }

    public static void trackMenuOpened(Activity activity) {
    }

    public static void trackActivityState(Activity activity, String str, boolean z) {
    }

    public static void trackFavoriteFormatRemoved(String str, FormatItem formatItem, FavoritesLoader favoritesLoader) {
    }

    public static void trackActivityScreen(Activity activity, Screen screen) {
    }

    public static void trackScreenObject(Context context, ScreenObject screenObject) {
    }

    public static void trackScreenPair(MegaActivity megaActivity, Screen screen, Screen screen2, String[] strArr) {
    }

    /**
     * The two Screen arguments, fragment, index and string are not read; the call has no effect.
     */
    public static void trackScreenTransition(Activity activity, Screen screen, Screen screen2, BaseScreenModelFragment baseScreenModelFragment, int i, String str) {
    }

    public static void trackIndexPair(Activity activity, int i, int i2) {
    }

    public static void trackLivePlayer(Activity activity, LivePlayerController livePlayerController) {
    }

    public static void trackFormatContext(String str, FormatItem formatItem, Context context) {
    }

    /**
     * Empty body; the flag is ignored.
     */
    public static void trackFragmentFlag(Fragment fragment, boolean z) {
    }
}
