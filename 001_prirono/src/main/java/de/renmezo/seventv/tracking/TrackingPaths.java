/*
 * Builds slash-separated tracking path strings. Most methods use the context only to return
 * "unknown" when it is null; the landing, favorites, profile, notifications, channel, live, video
 * and detail getters always return null. The section and video-detail builders have no context
 * check.
 */
package de.renmezo.seventv.tracking;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import de.renmezo.seventv.models.MenuItem;

public class TrackingPaths {
    public static String getLandingPath(Context context) {
        return null;
    }

    public static String getFavoritesPath(Context context) {
        return null;
    }

    public static String getProfilePath(Context context) {
        return null;
    }

    public static String getNotificationsPath(Context context) {
        return null;
    }

    public static String getChannelPath(Context context) {
        return null;
    }

    public static String getLivePath(Context context) {
        return null;
    }

    public static String getVideoPath(Context context, String str) {
        return null;
    }

    public static String getDetailPath(Context context) {
        return null;
    }

    public static String getSearchPath(Context context) {
        if (context == null) {
            return "unknown";
        }
        return "/Suche";
    }

    /**
     * str must be non-null. Trace: "  tv " gives "/Suche/Suchergebnis/tv" and "" gives
     * "/Suche/Suchergebnis"; the length test uses the untrimmed string, so "   " gives
     * "/Suche/Suchergebnis/" with a trailing slash.
     */
    public static String getSearchResultPath(Context context, String str) {
        int i;
        if (context == null) {
            return "unknown";
        }
        String str2 = "/Suche";
        if (str.length() > 0) {
            i = str.length();
        } else {
            i = 0;
        }
        StringBuilder sb2 = new StringBuilder();
        sb2.append(str2);
        sb2.append("/Suchergebnis");
        String sb3 = sb2.toString();
        if (i > 0) {
            StringBuilder sb4 = new StringBuilder();
            sb4.append(sb3);
            sb4.append("/");
            sb3 = sb4.toString();
            StringBuilder sb5 = new StringBuilder();
            sb5.append(sb3);
            sb5.append(str.trim());
            sb3 = sb5.toString();
        }
        return sb3;
    }

    /**
     * Returns the input unchanged; the context is not read.
     */
    public static String localize(Context context, String str) {
        return str;
    }

    public static String getSettingsRootPath(Context context) {
        if (context == null) {
            return "unknown";
        }
        return "/Einstellungen";
    }

    /**
     * A null or empty name becomes "unknown", so the result is "/Einstellungen/unknown"; "Ton"
     * gives "/Einstellungen/Ton".
     */
    public static String getSettingsPath(Context context, String str) {
        if (context == null) {
            return "unknown";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("/Einstellungen");
        sb.append("/");
        String sb2 = sb.toString();
        if (TextUtils.isEmpty(str)) {
            str = "unknown";
        }
        StringBuilder sb3 = new StringBuilder();
        sb3.append(sb2);
        sb3.append(str);
        return sb3.toString();
    }

    public static String getHomePath(Context context) {
        if (context == null) {
            return "unknown";
        }
        return "/Home";
    }

    /**
     * str is appended as is, so a null str yields "/Mehr/null".
     */
    public static String getMorePath(Context context, String str) {
        if (context == null) {
            return "unknown";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("/Mehr");
        sb.append("/");
        sb.append(str);
        return sb.toString();
    }

    /**
     * Non-Activity contexts give "unknown". An Activity must carry a MenuItem extra under
     * MenuItem.KEY; with title "Serien" and str "Top" the result is "/Serien/Übersicht/Top".
     */
    public static String getOverviewPath(Context context, String str) {
        if (context == null) {
            return "unknown";
        }
        if (context instanceof Activity) {
            MenuItem menuItem = (MenuItem) ((Activity) context).getIntent().getExtras().get(MenuItem.KEY);
            StringBuilder sb = new StringBuilder();
            sb.append("/");
            sb.append(menuItem.getTitle());
            sb.append("/Übersicht");
            sb.append("/");
            sb.append(str);
            return sb.toString();
        }
        return "unknown";
    }

    /**
     * The second string comes first in the path: ("clips", "NEWS") gives "/News/Clips". Null parts
     * become "" through capitalize, so ("x", null) gives "//X".
     */
    public static String getSectionPath(Context context, String str, String str2) {
        StringBuilder sb = new StringBuilder();
        sb.append("/");
        sb.append(LegacyTrackingUtils.capitalize(str2));
        String str3 = "/";
        sb.append(str3);
        sb.append(LegacyTrackingUtils.capitalize(str));
        return sb.toString();
    }

    /**
     * Again the second string leads: ("123", "Serien") gives "/Serien/VideoDetail/123".
     */
    public static String getVideoDetailPath(Context context, String str, String str2) {
        StringBuilder sb = new StringBuilder();
        sb.append("/");
        sb.append(str2);
        sb.append("/VideoDetail/");
        sb.append(str);
        return sb.toString();
    }
}
