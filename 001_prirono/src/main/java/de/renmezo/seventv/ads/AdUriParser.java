/*
 * Holds the URI the app was launched with and derives ad settings from its query parameters.
 * detectAdType classifies a URI into one of four ad types; the caller stores the type with
 * setAdType and the URI with setAdUri, because detection itself changes no state. Other methods
 * then read those two fields: getAdUrl turns an app-scheme URI into an http URL, getDisplayAdSlot
 * and buildDisplayAdRequest build display-ad targeting, and replaceAdPlaceholders fills video-ad
 * placeholders in a template.
 */
package de.renmezo.seventv.ads;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.core.MegaApplication;

public class AdUriParser {

    private Uri adUri;

    // 0: no ad parameters, 1: video and display, 2: video only, 3: display only
    private int adType = 0;
    private MegaApplication application;

    public AdUriParser(MegaApplication application) {
        this.application = application;
    }

    /**
     * Replaces every occurrence of each placeholder in the given builder in place; with no stored
     * URI each placeholder becomes an empty string.
     */
    public void replaceAdPlaceholders(StringBuilder sb) {
        replaceVideoSite(sb);
        replaceVideoZone(sb);
        replaceVideoKeyValue(sb);
    }

    /**
     * Gives "site/zone" from the displayad_site and displayad_zone parameters, or null when the
     * type has no display ad.
     */
    public String getDisplayAdSlot() {
        if (!hasDisplayAd() || TextUtils.isEmpty(adUri.toString())) { return null; }

        return adUri.getQueryParameter("displayad_site") + "/" + adUri.getQueryParameter("displayad_zone");
    }

    public PublisherAdRequest buildDisplayAdRequest() {
        String targetParam = adUri.getQueryParameter("displayad_key_value");
        // A value such as "genre=drama" splits into two parts and becomes one targeting extra;
        // "genre" or "a=b=c" do not give exactly two parts and produce a request without extras.
        String[] targetSplit = targetParam.split("=");

        PublisherAdRequest adRequest = null;
        if (targetSplit.length != 2) {
            adRequest = new PublisherAdRequest.Builder().build();
        } else {
            String key = targetSplit[0];
            String value = targetSplit[1];
            Bundle bundle = new Bundle();
            bundle.putString(key, value);

            AdMobExtras admobExtras = new AdMobExtras(bundle);
            adRequest = new PublisherAdRequest.Builder().addNetworkExtras(admobExtras).build();
        }

        return adRequest;
    }

    public String getAdUrl() {
        if (adUri == null) { return ""; }

        if (hasAppScheme(adUri)) {
            // String.replace swaps every occurrence of the app scheme text for "http", turning a
            // URI in the app's own scheme into an http URL; any other scheme yields an empty
            // string.
            return adUri.toString().replace(application.getResources().getString(R.string.app_uri_scheme), "http");
        } else {
            return "";
        }
    }

    public int getAdType() {
        return adType;
    }

    public boolean hasDisplayAd() {
        return adType == 1 || adType == 3;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setAdUri(Uri adUri) {
        this.adUri = adUri;
    }

    /**
     * Video parameters alone give 2, display parameters alone give 3, both give 1, and neither or
     * a null URI gives 0. Each group counts only if all three of its parameters are non-empty.
     */
    public int detectAdType(Uri uri) {
        if (uri != null) {
            boolean hasVideoAdParams = hasVideoAdParams(uri);
            boolean hasDisplayAdParams = hasDisplayAdParams(uri);
            if ((hasVideoAdParams || hasDisplayAdParams)) {
                if (!hasVideoAdParams && hasDisplayAdParams) {
                    return 3;
                } else if (hasVideoAdParams && !hasDisplayAdParams) {
                    return 2;
                }
                else {
                    return 1;
                }
            }
        }

        return 0;
    }

    /**
     * A null URI gives an empty string; otherwise Uri.getQueryParameter decides the result for a
     * missing key.
     */
    public String getQueryParam(String key, Uri uri) {
        return uri == null ? "" : uri.getQueryParameter(key);
    }

    public boolean hasAppScheme(Uri uri) {
        String scheme = uri.getScheme();
        String appscheme = application.getResources().getString(R.string.app_uri_scheme);
        return !TextUtils.isEmpty(scheme) && scheme.equals(appscheme);
    }

    /**
     * True for types 1 and 2, and for any other value besides 0 and 3.
     */
    public boolean isVideoAdType() {
        return adType != 0 && adType != 3;
    }

    private boolean hasDisplayAdParams(Uri uri) {
        return !TextUtils.isEmpty(getQueryParam("displayad_site", uri)) &&
                !TextUtils.isEmpty(getQueryParam("displayad_zone", uri)) &&
                !TextUtils.isEmpty(getQueryParam("displayad_key_value", uri));
    }

    private boolean hasVideoAdParams(Uri uri) {
        return !TextUtils.isEmpty(getQueryParam("videoad_site", uri)) &&
                !TextUtils.isEmpty(getQueryParam("videoad_zone", uri)) &&
                !TextUtils.isEmpty(getQueryParam("videoad_key_value", uri));
    }

    private StringBuilder replaceVideoKeyValue(StringBuilder sb) {
        int index = sb.indexOf("%VIDEOAD_KEY_VALUE%");
        // The search restarts from the start after each replacement, so repeated placeholders are
        // all replaced.
        while (index != -1) {
            sb = sb.replace(index,
                    index + "%VIDEOAD_KEY_VALUE%".length(),
                    getQueryParam("videoad_key_value", adUri));
            index = sb.indexOf("%VIDEOAD_KEY_VALUE%");
        }
        return sb;
    }

    private StringBuilder replaceVideoZone(StringBuilder sb) {
        int index = sb.indexOf("%VIDEOAD_ZONE%");
        while (index != -1) {
            sb = sb.replace(index,
                    index + "%VIDEOAD_ZONE%".length(),
                    getQueryParam("videoad_zone", adUri));
            index = sb.indexOf("%VIDEOAD_ZONE%");
        }
        return sb;
    }

    private StringBuilder replaceVideoSite(StringBuilder sb) {
        int index = sb.indexOf("%VIDEOAD_SITE%");
        while (index != -1) {
            sb = sb.replace(index,
                    index + "%VIDEOAD_SITE%".length(),
                    getQueryParam("videoad_site", adUri));
            index = sb.indexOf("%VIDEOAD_SITE%");
        }
        return sb;
    }
}
