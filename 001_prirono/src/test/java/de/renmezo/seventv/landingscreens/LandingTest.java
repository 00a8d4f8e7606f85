package de.renmezo.seventv.landingscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MainActivity;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.screens.ScreenHost;
import de.renmezo.seventv.ui.FragmentHelper;
import de.renmezo.seventv.user.oauth.LoginActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The live TV landing of a user who is not signed in (unpaid) shows the not-signed offer with its
 * features, the voucher offer and the login button, which opens the login.
 */
@RunWith(RobolectricTestRunner.class)
public class LandingTest {

    @Test
    public void notSignedInLandingOffersVoucherAndLogin() throws Exception {
        MainActivity activity = ScreenHost.openMain();
        ScreenHost.cacheLandings("{\"PreLiveController\":{\"emptyMessageIcon\":\"live\","
                + "\"UserStatusNotSigned\":{\"title\":\"Live TV\",\"subtitle\":\"Sign in to watch\",\"buttontitle\":\"Sign in\"},"
                + "\"UserStatusSignedIn\":{\"title\":\"Try it\",\"buttontitle\":\"Start trial\"}}}");
        LandingFragment2 landing = new LandingFragment2();
        Bundle args = new Bundle();
        args.putParcelable(Screen.KEY, ScreenHost.parse("{\"type\":\"live\",\"title\":\"Live\",\"screen_objects\":[]}"));
        landing.setArguments(args);
        FragmentHelper.addFragment(activity, landing, "mega://live", R.id.content_holder);
        ScreenHost.idle(activity);

        View root = landing.getView();
        List<String> texts = ScreenHost.texts(root);
        assertTrue(texts.toString(), texts.contains("Live TV") && texts.contains("Sign in to watch"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_voucher).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.btn_purchase).getVisibility());
        View login = root.findViewById(R.id.btn_login);
        assertEquals(View.VISIBLE, login.getVisibility());
        login.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
