/*
 * startMainScreen repeats the splash screen's handover. It sets the default and current channels,
 * posts the menu bar from ChannelHistoryTest.MENU_BAR to MenuRepository, gives consent and builds
 * MainActivity with the bar in its intent. ChannelManager, MenuRepository, UserManager and
 * MenuBar's favourite list are process-wide, so the first two tests restore what they change: the
 * channel, then the favourites and the user status. The favourite button test instead uses
 * BehindCheck.startApp, ScreenHost.openMain and a dispatcher-backed server on port 8080.
 */
package de.renmezo.seventv.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.BehindCheck;
import de.renmezo.seventv.activities.MainActivity;
import de.renmezo.seventv.menu.MenuRepository;
import de.renmezo.seventv.menu.NavigationMenu;
import de.renmezo.seventv.menu.NavigationMenuBarController;
import de.renmezo.seventv.models.Configuration;
import de.renmezo.seventv.models.FormatItem;
import de.renmezo.seventv.models.MenuBar;
import de.renmezo.seventv.models.MenuItem;
import de.renmezo.seventv.models.SubMenuItem;
import de.renmezo.seventv.screens.ScreenHost;
import de.renmezo.seventv.screens.actionbar.ActionBarFragment;
import de.renmezo.seventv.ui.CoachMarks;
import de.renmezo.seventv.ui.DisplayChangeListener;
import de.renmezo.seventv.ui.DisplayUtils;
import de.renmezo.seventv.ui.ExternalDisplayMonitor;
import de.renmezo.seventv.ui.FeedbackMailer;
import de.renmezo.seventv.ui.ToastHelper;
import de.renmezo.seventv.user.UserManager;
import de.renmezo.seventv.views.ScrollDetectWebView;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen as the splash screen hands it over (consent given, the menu bar posted and in
 * the intent): the side menu with its bar controller and channel switch, the action bars (a
 * format's favourite button shows its state and sends on the first tap) and the UI helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final MegaApplication app = (MegaApplication) RuntimeEnvironment.getApplication();

    /**
     * Only create() runs here; callers chain start() where they need a started activity and
     * destroy the controller when done.
     */
    private ActivityController<MainActivity> startMainScreen() throws Exception {
        MenuBar bar = new ObjectMapper().readValue(ChannelHistoryTest.MENU_BAR, MenuBar.class);
        ChannelManager.getInstance(app).initDefaultChannel();
        MenuRepository.getInstance(app).postMenuBar(bar);
        // The menu with id 0 becomes the current channel before the activity binds its side menu.
        ChannelManager.getInstance(app).setCurrentChannel(bar.getMenuById(0));
        app.setConsentGiven(true);
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra(MenuBar.KEY, bar)).create();
    }

    @Test
    public void menuBindsExpandsCollapsesAndSwitchesChannel() throws Exception {
        MenuRepository repository = MenuRepository.getInstance(app);
        assertEquals(app.getString(R.string.url_mega_json), repository.getMegaJsonUrl());
        Configuration config = new ObjectMapper().readValue("{\"channel_definition_link\":\"/channels.json\"}", Configuration.class);
        // buildUrl joins base_url with the channel_definition_link minus its leading slash; for
        // example, /channels.json gives base_url followed by channels.json.
        assertEquals(app.getString(R.string.base_url) + "channels.json", repository.buildUrl(config));

        ActivityController<MainActivity> controller = startMainScreen();
        MainActivity activity = controller.get();
        NavigationMenu menu = activity.getLeftMenu();
        NavigationMenuBarController barController = menu.getNavigationBarController();
        ListView list = (ListView) menu.getView().findViewById(R.id.list);
        GridView grid = (GridView) menu.getView().findViewById(R.id.grid_channels);

        // For channel 0 the first row is Highlights and shows as selected; the channel grid has
        // two cells, and the second is titled Pro.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Highlights", ((TextView) row.findViewById(R.id.txt_title)).getText().toString());
        assertTrue(row.findViewById(R.id.txt_title).isSelected());
        assertEquals(2, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("Pro", ((TextView) cell.findViewById(R.id.txt_channel_title)).getText().toString());

        View content = activity.findViewById(R.id.group_content_holder);
        barController.expand(false, false, true);
        // The content holder's translationX must equal the controller's offset exactly, with delta
        // 0, right after each call and without idling the looper.
        assertEquals(barController.getExpandedOffset(), content.getTranslationX(), 0f);
        barController.collapse(false, false, false);
        assertEquals(barController.getCollapsedOffset(), content.getTranslationX(), 0f);
        barController.expandChannelSwitch(false, false);
        assertTrue(barController.isExpanded() && barController.isChannelSwitchExpanded());

        // Clicking the Pro cell at position 1 collapses the menu and makes channel 1 current. The
        // list is rebound, and its first row now links to the pro home and is selected.
        grid.performItemClick(cell, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(barController.isExpanded());
        assertEquals(1, ChannelManager.getInstance(app).getCurrentChannelId());
        MenuItem first = (MenuItem) list.getAdapter().getItem(0);
        assertEquals("mega://pro/home", first.getScreenLink());
        assertTrue(first.isSelected());
        // Restores channel 0 because ChannelManager is shared with the other tests.
        ChannelManager.getInstance(app).setCurrentChannel(ChannelManager.getInstance(app).findChannelById(0));
        controller.destroy();
    }

    @Test
    public void menuListsFavouritesAfterTheirEntryForAnEnabledUser() throws Exception {
        UserManager.getInstance().init(app);
        UserManager.getInstance().setUserStatus("enabled");
        ObjectMapper mapper = new ObjectMapper();
        // Two favourite formats, 1 and 2, referencing sat1 go into MenuBar's static favourite list
        // before the screen starts, so the menu binds them.
        for (String id : new String[] {"1", "2"}) {
            MenuBar.getFavorites().add(new SubMenuItem(mapper.readValue(
                    "{\"type\":\"format_item\",\"link\":\"mega://format/" + id + "\",\"channel_reference\":[\"sat1\"]}", FormatItem.class)));
        }
        ActivityController<MainActivity> controller = startMainScreen();
        ListView list = (ListView) controller.get().getLeftMenu().getView().findViewById(R.id.list);
        try {
            // Five rows in all: format 1 at position 2, the second favourite at 3 with its
            // favourites icon shown, and the series link pushed down to 4.
            assertEquals(5, list.getAdapter().getCount());
            assertEquals("mega://format/1", ((MenuItem) list.getAdapter().getItem(2)).getScreenLink());
            assertEquals("mega://seven/series", ((MenuItem) list.getAdapter().getItem(4)).getScreenLink());
            View favourite = list.getAdapter().getView(3, null, list);
            assertEquals(View.VISIBLE, favourite.findViewById(R.id.group_menu_icon_favs).getVisibility());
        } finally {
            MenuBar.getFavorites().clear();
            UserManager.getInstance().setUserStatus("");
            controller.destroy();
        }
    }

    @Test
    public void lowerBarWalksBrowserHistoryAndTopBarOpensMenu() throws Exception {
        ActivityController<MainActivity> controller = startMainScreen().start();
        MainActivity activity = controller.get();
        ActionBarController actions = activity.getNavigationController();
        ScrollDetectWebView web = new ScrollDetectWebView(activity);
        // With two history entries, the first back press goes back once. The second back press
        // leads to no further goBack and the forward press goes forward, while the callback counts
        // all three clicks.
        shadowOf(web).pushEntryToHistory("http://127.0.0.1/a");
        shadowOf(web).pushEntryToHistory("http://127.0.0.1/b");
        final int[] clicks = new int[1];

        ActionBarActions.addBrowserNavigation(actions, web, () -> clicks[0]++);
        // addBrowserNavigation adds two actions to the controller, back and forward.
        assertEquals(2, actions.getActionCount());
        actions.getLowerActionBar().findViewById(R.id.lower_action_back).performClick();
        actions.getLowerActionBar().findViewById(R.id.lower_action_back).performClick();
        actions.getLowerActionBar().findViewById(R.id.lower_action_forward).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
        assertEquals(3, clicks[0]);
        actions.setActionBarState(0f);
        // From state 0, animating to a target of -10000 ends at the lower action bar height,
        // within 1 px.
        actions.animateActionBarState(-10000f);
        assertEquals(app.getResources().getDimension(R.dimen.lower_action_bar_height), actions.getActionBarState(), 1f);

        // Showing a BasicPage brings in the top ActionBarFragment, which is found by its tag.
        ScreenHost.show(activity, "{\"type\":\"BasicPage\",\"title\":\"Imprint\",\"screen_objects\":[]}");
        activity.setActionBarAlpha(0.5f);
        Fragment topBar = activity.getSupportFragmentManager().findFragmentByTag(ActionBarFragment.TAG);
        assertEquals(0.5f, topBar.getView().findViewById(R.id.actionbar_background).getAlpha(), 0f);
        ViewGroup left = (ViewGroup) topBar.getView().findViewById(R.id.left_btns);
        // The top bar has a single left button, and clicking it expands the side menu.
        assertEquals(1, left.getChildCount());
        left.getChildAt(0).performClick();
        assertTrue(activity.getLeftMenu().getNavigationBarController().isExpanded());
        controller.destroy();
    }

    @Test
    public void favouriteButtonShowsTheStateAndSendsOnTheFirstTap() throws Exception {
        // The dispatcher logs every request as method and path and answers each with the same JSON
        // formats list containing f1. So the favourites fetch and the later delete both get this
        // reply.
        final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request.getMethod() + " " + request.getPath());
                return new MockResponse().setHeader("Content-Type", "application/json")
                        .setBody("{\"formats\":[{\"formatId\":\"f1\",\"channelReference\":\"seven\"}],\"count\":1}");
            }
        });
        // Fixed port 8080; the finally block shuts the server down even when an assert fails.
        server.start(InetAddress.getByName("127.0.0.1"), 8080);
        try {
            BehindCheck.startApp();
            MainActivity activity = ScreenHost.openMain();
            // a signed-in user whose favourites the app has fetched
            UserManager.getInstance().setUserStatus("enabled");
            UserManager.getInstance().getFavoritesDelegate().get(null);
            // Waits about 4 s at most until the favourites delegate holds the profile favourites
            // fetched from the server.
            for (int i = 0; i < 200 && UserManager.getInstance().getFavoritesDelegate().getProfileFavorites() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The page id f1 matches the format in the server's favourites, so the lower bar's
            // favourite button shows the is-added label.
            ScreenHost.show(activity, "{\"type\":\"format_page\",\"id\":\"f1\",\"title\":\"Format\",\"screen_objects\":["
                    + "{\"type\":\"format_teaser_header_item\",\"title\":\"Teaser\"}]}");
            View favourite = activity.getNavigationController().getLowerActionBar().findViewById(R.id.lower_action_favorite);
            TextView label = (TextView) favourite.findViewById(R.id.txt_title);
            assertEquals(app.getString(R.string.favorites_is_added), label.getText().toString());

            // Because f1 is already a favourite, the first tap sends a DELETE for it; the loop
            // waits about 4 s at most for that request.
            favourite.performClick();
            for (int i = 0; i < 200 && !requests.contains("DELETE /profile/favorites/f1"); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(requests.toString(), requests.contains("DELETE /profile/favorites/f1"));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void uiHelpersShowCoachMarksExternalScreenErrorToastAndMail() throws Exception {
        ActivityController<MainActivity> controller = startMainScreen().start();
        MainActivity activity = controller.get();
        // The {device} placeholder becomes phone in this default configuration.
        assertEquals("http://127.0.0.1:8080/phone/home",
                DisplayUtils.getInstance(activity).replaceUrlPlaceholder("http://127.0.0.1:8080/{device}/home"));

        ViewGroup root = (ViewGroup) activity.findViewById(R.id.act_root);
        // The root's child count is remembered, so the coach mark overlay is the view at that
        // index.
        int children = root.getChildCount();
        CoachMarks.showCoachMarks(activity);
        // Clicking the overlay removes it, and the second showCoachMarks call adds nothing, so the
        // count is back to where it started.
        root.getChildAt(children).performClick();
        CoachMarks.showCoachMarks(activity);
        assertEquals(children, root.getChildCount());

        // An added 640 by 480 dp display counts as external and brings up the err_external_screen
        // view; removing it and idling the looper takes the view away.
        int display = ShadowDisplayManager.addDisplay("w640dp-h480dp");
        DisplayChangeListener listener = ExternalDisplayMonitor.getInstance().registerDisplayListener(activity);
        assertTrue(ExternalDisplayMonitor.getInstance().hasExternalDisplay(activity));
        assertTrue(activity.findViewById(R.id.err_external_screen) != null);
        ShadowDisplayManager.removeDisplay(display);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.err_external_screen) == null);
        // Unregisters with the listener that registerDisplayListener returned.
        ExternalDisplayMonitor.getInstance().unregisterDisplayListener2(activity, listener);

        ToastHelper.showGeneralError(activity);
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertEquals(activity.getString(R.string.general_error), toast.getText().toString());

        // sendFeedbackEmail starts an activity for result with request code 9834. Its intent
        // wraps, under EXTRA_INTENT, an ACTION_SENDTO for the given mailto URI.
        FeedbackMailer.sendFeedbackEmail(activity, "mailto:feedback@localhost");
        ShadowActivity.IntentForResult mail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9834, mail.requestCode);
        Intent sendTo = mail.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, sendTo.getAction());
        assertEquals("mailto:feedback@localhost", sendTo.getDataString());
        controller.destroy();
    }
}
