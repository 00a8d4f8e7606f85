/*
 * Drives one AdUriParser built on the Robolectric application. A test hands it a parsed Uri and
 * lets detectAdType choose the numeric type. It then reads the derived ad URL and the placeholder
 * output from the same parser state.
 */
package de.renmezo.seventv.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import de.renmezo.seventv.core.MegaApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Showroom deep links: the ad parameters of an app-scheme link decide the ad type, and its video
 * parameters replace the placeholders of the ad request URLs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MegaApplication.class)
public class AdUriParserTest {

    private final AdUriParser parser = new AdUriParser((MegaApplication) RuntimeEnvironment.getApplication());

    @Test
    public void showroomLinkGivesVideoAdsAndFillsThePlaceholders() {
        Uri uri = Uri.parse("myvideo://127.0.0.1/ads?videoad_site=s&videoad_zone=z&videoad_key_value=k%3Dv");
        parser.setAdUri(uri);
        parser.setAdType(parser.detectAdType(uri));

        assertEquals(2, parser.getAdType());
        assertTrue(parser.isVideoAdType());
        assertFalse(parser.hasDisplayAd());
        // Only the scheme changes, from myvideo to http; the host, the path and the still-encoded
        // query stay as given.
        assertEquals("http://127.0.0.1/ads?videoad_site=s&videoad_zone=z&videoad_key_value=k%3Dv", parser.getAdUrl());
        StringBuilder url = new StringBuilder("http://127.0.0.1/vast?site=%VIDEOAD_SITE%&zone=%VIDEOAD_ZONE%&kv=%VIDEOAD_KEY_VALUE%");
        parser.replaceAdPlaceholders(url);
        // The %3D in the link is decoded on the way in, so the key value lands as k=v rather than
        // k%3Dv.
        assertEquals("http://127.0.0.1/vast?site=s&zone=z&kv=k=v", url.toString());
    }

    @Test
    public void incompleteParametersGiveNoAds() {
        // Two of the three video parameters give type 0, while all three display parameters give
        // type 3, against 2 for the full video set above.
        assertEquals(0, parser.detectAdType(Uri.parse("myvideo://x?videoad_site=s&videoad_zone=z")));
        assertEquals(3, parser.detectAdType(Uri.parse("myvideo://x?displayad_site=s&displayad_zone=z&displayad_key_value=k")));
    }
}
