/*
 * One long test sets up the app behind the expiry check through BehindCheck and builds the
 * settings fragment with SettingsScreenFactory in a plain MegaActivity. It then works through the
 * list: position 2 opens the privacy page, 3 the licences page and 1 the feedback mail, and the
 * login button starts the login activity. Both detail pages are looked up in the settings
 * fragment's child manager under one shared tag, and each lookup finds the page opened last. The
 * steps run in order because later ones read state the earlier ones left.
 */
package de.renmezo.seventv.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import de.obvovan.myvideo.R;
import de.greenrobot.event.EventBus;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.core.AppComponent;
import de.renmezo.seventv.BehindCheck;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.events.ConfigurationEvent;
import de.renmezo.seventv.models.Configuration;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.landings.LandingPageHelper;
import de.renmezo.seventv.tracking.AgofTracker;
import de.renmezo.seventv.ui.FragmentHelper;
import de.renmezo.seventv.user.UserManager;
import de.renmezo.seventv.user.oauth.LoginActivity;

import java.util.Locale;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The settings screen behind the expiry check: its list of items, a detail page per item with the
 * audience-measurement switch on the privacy page, the feedback mail and the login button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MegaApplication.class)
public class SettingsTest {

    /**
     * The application Robolectric builds from the Config annotation, a MegaApplication, so the
     * casts below hold.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsListOpensDetailsWithThePrivacySwitchAndTheFeedbackMail() throws Exception {
        BehindCheck.newProcess();
        BehindCheck.startFetcher((MegaApplication) context);
        // the splash screen gives consent behind the expiry check before any content activity starts
        ((MegaApplication) context).setConsentGiven(true);
        // the application's configuration and the splash screen's configuration event, both behind the check
        AppComponent.getInstance();
        EventBus.getDefault().post(new ConfigurationEvent(new ObjectMapper().readValue("{\"ivw_code_service\":\"svc\"}", Configuration.class)));
        // Points the landing helper's URL at a port on this machine, before the activity and
        // fragment are created.
        LandingPageHelper.landingsUrl = "http://127.0.0.1:8765/static/landings.json";
        UserManager.getInstance().init(context);
        MegaActivity activity = Robolectric.buildActivity(MegaActivity.class).create().start().get();
        Screen screen = new Screen();
        screen.setScreenLink("settings_myvideo");
        // The screen carries only its link; the factory needs nothing more to build the settings
        // fragment.
        Fragment settings = new SettingsScreenFactory().compose(screen);
        FragmentHelper.addFragment(activity, settings, "mega://settings_myvideo", R.id.group_content_holder);
        FragmentHelper.executePendingActivityTransactions(activity);
        shadowOf(Looper.getMainLooper()).idle();
        TextView login = (TextView) settings.getView().findViewById(R.id.btn_login);
        // The login label is filled later, so this polls up to 200 rounds of 20 ms (about four
        // seconds), draining the looper each round, and stops as soon as any text appears.
        for (int i = 0; i < 200 && login.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The login string is upper-cased with the German locale; another locale can upper-case
        // some letters differently.
        assertEquals(context.getString(R.string.settings_login).toUpperCase(Locale.GERMANY), login.getText().toString());

        ListView list = (ListView) settings.getView().findViewById(R.id.list);
        // Five items; the clicks below use positions 2, 3 and 1, each with the id equal to the
        // position.
        assertEquals(5, list.getAdapter().getCount());
        // Position 2 opens the privacy page.
        list.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        View privacy = settings.getChildFragmentManager().findFragmentByTag("mega://settings_sub").getView();
        // The title shows upper-cased.
        assertEquals("DATENSCHUTZBESTIMMUNGEN", ((TextView) privacy.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(View.VISIBLE, privacy.findViewById(R.id.group_switch).getVisibility());
        // The loading view is already GONE after one idle, so the page content shows.
        assertEquals(View.GONE, privacy.findViewById(R.id.settings_loading_view).getVisibility());
        Switch agof = (Switch) privacy.findViewById(R.id.switch_agof);
        // The switch starts checked, before anything has changed the stored flag.
        assertTrue(agof.isChecked());
        // Unchecking writes false at once under the key "status of agof switch" and leaves the
        // tracker uninitialised.
        agof.setChecked(false);
        assertFalse(MegaApplication.getDefaultPreferences(context).getBoolean("status of agof switch", true));
        assertFalse(AgofTracker.isInitialized());

        // Position 3 opens the licences page, which hides the switch group.
        list.performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        View licences = settings.getChildFragmentManager().findFragmentByTag("mega://settings_sub").getView();
        assertEquals(View.GONE, licences.findViewById(R.id.group_switch).getVisibility());

        // Position 1 starts the mail through a chooser; the started intent can be read without an
        // idle.
        list.performItemClick(null, 1, 1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString(), mail.getDataString().startsWith("mailto:feedback@localhost?subject=Feedback&body="));
        // Once decoded, the body contains the app version text "App 1.0" followed by a comma.
        assertTrue(mail.getDataString(), Uri.decode(mail.getDataString()).contains("App 1.0, "));

        login.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
