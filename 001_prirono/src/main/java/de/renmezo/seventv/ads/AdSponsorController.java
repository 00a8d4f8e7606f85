/*
 * Shows a sponsor logo and opens the sponsor link. showSponsorLogo reads the sponsor from the app
 * configuration into a static field, loads the image and attaches the click listener only when
 * both image and link are set. openSponsorUrl tracks the click against that stored sponsor, so the
 * click should follow a showSponsorLogo call.
 */
package de.renmezo.seventv.ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import de.renmezo.seventv.activities.SplashScreen;
import de.renmezo.seventv.core.AppComponent;
import de.renmezo.seventv.models.Configuration;
import de.renmezo.seventv.models.ads.AdSponsor;
import de.renmezo.seventv.tracking.LegacyTrackingUtils;
import de.renmezo.seventv.ui.ImageLoader;

public class AdSponsorController {

    private static AdSponsor adSponsor;

    /**
     * True only when a sponsor exists and both its image URL and link URL are non-empty.
     */
    public static boolean hasSponsor() {
        return !(adSponsor == null || TextUtils.isEmpty(adSponsor.getAdSponsorImg()) || TextUtils.isEmpty(adSponsor.getAdSponsorUrl()));
    }

    public static void openSponsorUrl(Activity activity, String url) {
        LegacyTrackingUtils.trackSponsor(activity, url, adSponsor);
        // Opens the URL passed by the caller, which is not necessarily the sponsor's own link.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void showSponsorLogo(Activity activity, ImageView view, View.OnClickListener clickListener) {
        if (activity == null || activity.isFinishing() || view == null) {
            return;
        }

        Configuration configuration = AppComponent.getInstance().getConfiguration();

        if (configuration == null) {
            return;
        }

        // Refreshed on every call, so hasSponsor and the tracking in openSponsorUrl reflect the
        // latest configuration.
        adSponsor = configuration.getAdSponsor();

        if (hasSponsor()) {
            // The splash screen loads the logo with a fade, other screens without one.
            if (activity instanceof SplashScreen) {
                ImageLoader.loadImageWithFade(activity, adSponsor.getAdSponsorImg(), view);
            } else {
                ImageLoader.loadImage(activity, adSponsor.getAdSponsorImg(), view);
            }

            view.setOnClickListener(clickListener);
        }
    }

    public static void showSponsorLink(final Activity activity, ImageView view, final String url) {
        showSponsorLogo(activity, view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSponsorUrl(activity, url);
            }
        });
    }
}
