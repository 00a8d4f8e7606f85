/*
 * Wraps the application's push client and the push preferences. The preference helpers read and
 * write two booleans in the app's default SharedPreferences, returning false or doing nothing when
 * the context or the preferences are null. The channel helpers turn ids into "epg_" or "format_"
 * channel names and resolve the client from the context through getPushManager. They then either
 * register one channel, unregister one, or replace the whole set through updateChannels.
 */
package de.renmezo.seventv.push;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.pushio.manager.b_2;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.ui.ToastHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Helper Class for all Push.IO related actions.
 */
public class PushManager {

    public static boolean isPushDialogShown(Context context) {
        if (context != null) {
            SharedPreferences preferences = MegaApplication.getDefaultPreferences(context);
            if (preferences != null) {
                return preferences.getBoolean("pushDialogShown", false);
            }
        }
        return false;
    }

    public static boolean isPushEnabled(Context context) {
        if (context != null) {
            SharedPreferences preferences = MegaApplication.getDefaultPreferences(context);
            if (preferences != null) {
                // The key comes from a string resource, so it must match the one setPushEnabled
                // writes; a missing entry reads as disabled.
                return preferences.getBoolean(context.getResources().getString
                        (R.string.settings_push_key_default), false);
            }
        }
        return false;
    }

    public static void updateChannels(Context context, List<String> newChannels, String channelPrefix) {
        b_2 pm = getPushManager(context);

        List<String> registeredChannels = pm.qh();

        DebugingUtils.d(PushManager.class.getSimpleName(), "Channels registered before update: " + registeredChannels.toString());

        List<String> filteredRegisteredChannels = new ArrayList<>();

        filteredRegisteredChannels.addAll(newChannels);

        for (String oldChannel : registeredChannels) {
            // Keeps an old channel only if it lies outside the prefix being replaced and is an epg
            // or format channel. Example: registered [epg_1, format_a, misc] with prefix "format"
            // and new [format_b] gives [format_b, epg_1], dropping format_a and misc.
            if (!oldChannel.startsWith(channelPrefix)
                    && (oldChannel.startsWith("epg") || oldChannel.startsWith("format"))
                    ) {
                filteredRegisteredChannels.add(oldChannel);
            }
        }

        // The sorted comparison runs only when the sizes match; differing sizes always lead to a
        // new registration.
        if (filteredRegisteredChannels.size() == registeredChannels.size()) {

            // Sort both lists to be able to compare them
            Collections.sort(registeredChannels);
            Collections.sort(filteredRegisteredChannels);

            if (registeredChannels.equals(filteredRegisteredChannels)) {
                return;
            }
        }

        // Reached only when the filtered set differs from the registered one; the whole list is
        // handed over together with true.
        pm.a(filteredRegisteredChannels, true);

        DebugingUtils.d(PushManager.class.getSimpleName(), "Channels registered after update: " + pm.qh().toString());
    }

    /**
     * Register Channel for epg content
     *
     * @param channelId channel value
     */
    public static void registerEpgChannel(Context context, String channelId) {
        registerChannel(context, epgChannelId(channelId));
    }

    /**
     * Register Channel for formats content
     *
     * @param formatId format value
     */
    public static void registerFormatChannel(Context context, String formatId) {
        registerChannel(context, formatChannelId(formatId));
    }

    public static void registerFormatChannels(Context context, List<String> formatIds, boolean deleteOthers) {

        List<String> formattedFormatIds = new ArrayList<>();

        for (String formatId : formatIds) {
            formattedFormatIds.add(formatChannelId(formatId));
        }

        // Passing "format" as the prefix drops every registered format channel that is not in
        // formatIds, while epg channels stay. An empty id becomes an empty string, which goes into
        // the list unfiltered.
        updateChannels(context, formattedFormatIds, "format");
    }

    /**
     * Save to the {@link SharedPreferences} that the push dialog has been shown.
     *
     * @param context Any valid {@link Context}
     */
    public static void markPushDialogShown(Context context) {
        if (context != null) {
            SharedPreferences sp = MegaApplication.getDefaultPreferences(context);
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("pushDialogShown", true);
                // commit() writes synchronously, so a following isPushDialogShown call already
                // sees true.
                editor.commit();
            }
        }
    }

    public static void setPushEnabled(Context context, boolean enabled) {
        if (context != null) {
            SharedPreferences sp = MegaApplication.getDefaultPreferences(context);
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(context.getResources().getString
                        (R.string.settings_push_key_default), enabled);
                editor.commit();
            }
        }
    }

    public static void unregisterEpgChannel(Context context, String channelId) {
        unregisterChannel(context, epgChannelId(channelId));
    }

    public static void unregisterFormatChannel(Context context, String formatId) {
        unregisterChannel(context, formatChannelId(formatId));
    }

    protected static b_2 getPushManager(Context context) {

        MegaApplication app = null;
        // Only an Application, Activity or Service context can be resolved; any other context type
        // yields null, which callers must handle.
        if (context instanceof MegaApplication) {
            app = (MegaApplication) context;
        } else if (context instanceof Activity) {
            app = (MegaApplication) ((Activity) context).getApplication();
        } else if (context instanceof Service) {
            app = (MegaApplication) ((Service) context).getApplication();
        }

        return app == null ? null : app.getPushManager();
    }

    protected static void registerChannel(Context context, String pushChannelId) {
        // Null contexts and empty ids are ignored, and nothing happens when no client can be
        // resolved.
        if (context != null && !TextUtils.isEmpty(pushChannelId)) {
            b_2 pm = getPushManager(context);

            if (pm != null) {
                pm.aO(pushChannelId);
                ToastHelper.showDebugToast(context, "registered channel:" + pushChannelId);
            }
        }
    }

    protected static void unregisterChannel(Context context, String pushChannelId) {
        if (context != null) {
            // Unlike registerChannel, this does not check the id for emptiness before passing it
            // on.
            b_2 pm = getPushManager(context);

            if (pm != null) {
                pm.aP(pushChannelId);
                ToastHelper.showDebugToast(context, "unregistered channel:" + pushChannelId);
            }
        }
    }

    private static String epgChannelId(String episodeId) {
        // Plain concatenation, so a null id gives "epg_null".
        return "epg_" + episodeId;
    }

    private static String formatChannelId(String formatId) {
        // Colons become underscores, so "a:b" gives "format_a_b". Null or empty ids give an empty
        // string, which registerChannel then skips.
        return TextUtils.isEmpty(formatId) ? "" : "format_" + formatId.replace(":", "_");
    }
}
