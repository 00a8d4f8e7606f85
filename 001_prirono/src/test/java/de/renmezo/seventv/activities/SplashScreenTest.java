/*
 * Builds SplashScreen on the real clock after asserting the cut-off check already returns false.
 * It then checks three things: the farewell message, the VIEW intent from the website button, and
 * the AlertDialog the imprint opens.
 */
package de.renmezo.seventv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.core.MegaApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Past the cut-off date the launcher shows the farewell screen: its text with links, the button to
 * the website and the imprint dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void showsFarewellScreenAfterCutoff() {
        // Everything below depends on the farewell branch, so the test fails here first if the
        // check ever returns true.
        assertFalse(MegaApplication.isBeforeCutoffDate());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        TextView message = (TextView) splash.findViewById(R.id.farewellMessage);
        Spanned text = (Spanned) message.getText();
        assertTrue(text.toString().startsWith("Goodbye!"));
        // Exactly one URLSpan, so the message holds a single link.
        assertEquals(1, text.getSpans(0, text.length(), URLSpan.class).length);

        splash.findViewById(R.id.farewellButton).performClick();
        // The shadow records the intent without resolving it, so action and data can be compared
        // against the myvideo_url string resource.
        Intent browser = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(splash.getString(R.string.myvideo_url), browser.getDataString());

        splash.findViewById(R.id.imprint).performClick();
        // getLatestDialog returns the last dialog shown; the cast expects the imprint click to
        // open an AlertDialog.
        AlertDialog imprint = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(imprint.isShowing());
        assertEquals(splash.getString(R.string.imprint_title), shadowOf(imprint).getTitle().toString());
    }
}
