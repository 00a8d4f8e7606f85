package de.renmezo.seventv.user.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import de.greenrobot.event.EventBus;
import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.core.AppComponent;
import de.renmezo.seventv.BehindCheck;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.events.ConfigurationEvent;
import de.renmezo.seventv.models.Configuration;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.landings.LandingPageHelper;
import de.renmezo.seventv.models.videoitem.VideoItemDate;
import de.renmezo.seventv.ui.FragmentHelper;
import de.renmezo.seventv.user.UserManager;
import de.renmezo.seventv.user.landing.LandingFragment;
import de.renmezo.seventv.user.oauth.LoginActivity;

import java.net.InetAddress;
import java.util.concurrent.Callable;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * The user's list screens behind the expiry check: the history from the profile service
 * (127.0.0.1:8080) with its videos from the content API (127.0.0.1:8765), the item popup's delete,
 * edit mode and delete all; the watch later list sorted by drag;
 * a user who is not logged in gets the landing with its login button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MegaApplication.class)
public class UserContentTest {

    /**
     * Each server hands out enqueued responses in FIFO order, so the enqueue order in a test must
     * match the order of the requests the screen makes.
     */
    private final MockWebServer profile = new MockWebServer();
    private final MockWebServer content = new MockWebServer();
    private final Context context = RuntimeEnvironment.getApplication();
    private MegaActivity activity;

    @Before
    public void setUp() throws Exception {
        BehindCheck.newProcess();
        profile.start(InetAddress.getByName("127.0.0.1"), 8080);
        content.start(InetAddress.getByName("127.0.0.1"), 8765);
        // Started only after both servers listen on their ports.
        BehindCheck.startFetcher((MegaApplication) context);
        // the splash screen's consent and configuration event, both behind the expiry check
        ((MegaApplication) context).setConsentGiven(true);
        AppComponent.getInstance();
        // content_api_version "v1" is what the history test expects as the /api/v1/ prefix of the
        // videos request.
        EventBus.getDefault().post(new ConfigurationEvent(new ObjectMapper().readValue("{\"ivw_code_service\":\"svc\",\"content_api_version\":\"v1\"}", Configuration.class)));
        UserManager.getInstance().init(context);
        // The activity is created and started but not resumed; fragments are added to it directly
        // by open.
        activity = Robolectric.buildActivity(MegaActivity.class).create().start().get();
    }

    @After
    public void tearDown() throws Exception {
        profile.shutdown();
        content.shutdown();
    }

    /**
     * Checks done up to 200 times with a 20 ms sleep (about 4 seconds), idling the main looper
     * between checks. It does not fail on timeout, so the assertions that follow report the
     * failure.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The Screen carries only link and title, and the factory picks the fragment type. The
     * fragment is added with the link as its tag, and the pending transaction runs at once so
     * getView is non-null on return.
     */
    private Fragment open(String link) {
        Screen screen = new Screen();
        screen.setScreenLink(link);
        // as the static screen the link loads, with its title
        screen.setTitle("Meine Videos");
        Fragment fragment = new ContentScreenFactory().compose(screen);
        FragmentHelper.addFragment(activity, fragment, link, R.id.group_content_holder);
        FragmentHelper.executePendingActivityTransactions(activity);
        return fragment;
    }

    /**
     * Uses one profile answer listing the id and one content answer describing it. The cast means
     * it only works when the user status makes the factory return a UserContentFragment.
     */
    private UserContentFragment openWithOneVideo(String link, String id, String title) throws Exception {
        profile.enqueue(new MockResponse().setBody("{\"entries\":[{\"showId\":\"" + id + "\"}]}"));
        content.enqueue(new MockResponse().setBody("{\"screen_objects\":[{\"type\":\"video_item_date\",\"id\":\"" + id + "\",\"video_title\":\"" + title + "\"}]}"));
        final UserContentFragment fragment = (UserContentFragment) open(link);
        await(() -> fragment.hasVideoItems());
        return fragment;
    }

    @Test
    public void historyListsItsVideosAndIsDeletedInEditMode() throws Exception {
        // "enabled" makes the factory build a UserContentFragment; with an empty status, as in the
        // last test, it builds a LandingFragment instead.
        UserManager.getInstance().setUserStatus("enabled");
        // Queued profile answers, in order: the list load (v1, v2), the single delete (leaves v2)
        // and the delete all (empty). The content answer describes both videos.
        profile.enqueue(new MockResponse().setBody("{\"entries\":[{\"showId\":\"v1\",\"activity_position\":\"0.5\"},{\"showId\":\"v2\"}]}"));
        content.enqueue(new MockResponse().setBody("{\"screen_objects\":[{\"type\":\"video_item_date\",\"id\":\"v1\",\"video_title\":\"Eins\",\"channel_reference\":[\"seven\"]},{\"type\":\"video_item_date\",\"id\":\"v2\",\"video_title\":\"Zwei\"}]}"));
        profile.enqueue(new MockResponse().setBody("{\"entries\":[{\"showId\":\"v2\"}]}"));
        profile.enqueue(new MockResponse().setBody("{\"entries\":[]}"));

        final UserContentFragment history = (UserContentFragment) open("mega://history");
        await(() -> history.hasVideoItems());
        View view = history.getView();
        ListView list = (ListView) view.findViewById(R.id.video_list);
        // two videos and the phone's spacer row above the lower action bar
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // The ids are joined with a comma in the order the profile listed them.
        assertEquals("/api/v1/videos?ids=v1,v2", content.takeRequest().getPath());

        View row = list.getAdapter().getView(0, null, list);
        // v1 has a channel_reference, so its row is expected to show an ImageView in the station
        // group.
        assertTrue(((ViewGroup) row.findViewById(R.id.group_img_station)).getChildAt(0) instanceof ImageView);
        row.findViewById(R.id.arrow_down).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly, because the shadow popup is not clicked through its
        // views.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.delete_item));
        await(() -> history.getVideoItems().size() == 1);
        assertEquals("Zwei", history.getVideoItems().get(0).getVideoTitle());

        view.findViewById(R.id.action_edit).performClick();
        // Edit mode reads 1 while on; after the delete all it is expected back at 0.
        assertEquals(1, history.getEditMode());
        assertEquals(View.VISIBLE, view.findViewById(R.id.action_delete_all).getVisibility());
        view.findViewById(R.id.action_delete_all).performClick();
        // Idling lets the confirmation dialog show before getLatestAlertDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !history.hasVideoItems());

        // The first profile request is the list load, the second is the single delete of v1, and
        // the third is the delete all.
        profile.takeRequest();
        assertTrue(profile.takeRequest().getRequestLine().startsWith("DELETE /profile/history/v1"));
        RecordedRequest delete = profile.takeRequest();
        assertEquals("DELETE", delete.getMethod());
        assertTrue(delete.getPath().startsWith("/profile/history"));
        assertEquals(0, history.getEditMode());
        // The toast text is built from the same format string and list name resources the fragment
        // uses.
        assertEquals(String.format(context.getString(R.string.user_content_list_deleted), context.getString(R.string.user_content_dialog_msg_history_list_part)),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void clearingTheHistoryLeavesTheWatchLaterList() throws Exception {
        UserManager.getInstance().setUserStatus("enabled");
        // Each open uses one profile and one content answer, so the profile server has two
        // requests after both screens load: watch later first, then history.
        UserContentFragment later = openWithOneVideo("mega://watchlater", "v1", "Eins");
        final UserContentFragment history = openWithOneVideo("mega://history", "v2", "Zwei");

        // answers for the history's delete and for any other delete that goes out
        profile.enqueue(new MockResponse().setBody("{\"entries\":[]}"));
        // Two answers are queued although only the history's delete should use one, so a stray
        // delete would not block.
        profile.enqueue(new MockResponse().setBody("{\"entries\":[]}"));
        history.getView().findViewById(R.id.action_edit).performClick();
        history.getView().findViewById(R.id.action_delete_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !history.hasVideoItems());
        // Waits for a fourth profile request; if none comes, the loop times out and the request
        // count check below confirms exactly three.
        await(() -> profile.getRequestCount() > 3);

        profile.takeRequest();
        profile.takeRequest();
        // The first two requests are the two list loads; the third must be the history's delete.
        assertTrue(profile.takeRequest().getRequestLine().startsWith("DELETE /profile/history"));
        assertEquals(3, profile.getRequestCount());
        assertTrue(later.hasVideoItems());
    }

    @Test
    public void historyItemDeletedAfterLeavingTheScreenLeavesTheAppRunning() throws Exception {
        UserManager.getInstance().setUserStatus("enabled");
        final UserContentFragment history = openWithOneVideo("mega://history", "v1", "Eins");
        ListView list = (ListView) history.getView().findViewById(R.id.video_list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.arrow_down).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.delete_item));
        // the user leaves the screen before the delete is answered
        FragmentHelper.removeFragmentByTag(activity, "mega://history");
        FragmentHelper.executePendingActivityTransactions(activity);
        // The answer is enqueued only after removal, so the delete's response reaches a fragment
        // that is no longer shown.
        profile.enqueue(new MockResponse().setBody("{\"entries\":[]}"));
        await(() -> !history.hasVideoItems());

        profile.takeRequest();
        assertTrue(profile.takeRequest().getRequestLine().startsWith("DELETE /profile/history/v1"));
        // The toast still appears with the deleted title "Eins" formatted into it.
        assertEquals(String.format(context.getString(R.string.user_content_history_item_deleted), "Eins"),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void watchLaterIsSortedByDragInEditMode() throws Exception {
        UserManager.getInstance().setUserStatus("enabled");
        // Queued in order: the list load (v1, v2), the content for both, and the answer to the
        // move, which lists v2 before v1.
        profile.enqueue(new MockResponse().setBody("{\"entries\":[{\"showId\":\"v1\"},{\"showId\":\"v2\"}]}"));
        content.enqueue(new MockResponse().setBody("{\"screen_objects\":[{\"type\":\"video_item_date\",\"id\":\"v1\"},{\"type\":\"video_item_date\",\"id\":\"v2\"}]}"));
        profile.enqueue(new MockResponse().setBody("{\"entries\":[{\"showId\":\"v2\"},{\"showId\":\"v1\"}]}"));

        final UserContentFragment later = (UserContentFragment) open("mega://watchlater");
        await(() -> later.hasVideoItems());
        later.getView().findViewById(R.id.action_edit).performClick();
        DragSortListView list = (DragSortListView) later.getView().findViewById(R.id.video_list);
        // Moves v1 from position 0 to position 1, behind v2.
        list.moveItem(0, 1);
        // Two profile requests are expected: the list load and the move.
        await(() -> profile.getRequestCount() >= 2);

        profile.takeRequest();
        RecordedRequest moved = profile.takeRequest();
        assertEquals("POST /profile/watchlists/default HTTP/1.1", moved.getRequestLine());
        // The move is posted with v1's id and its new position "1".
        assertTrue(moved.getBody().readUtf8().startsWith("{\"showId\":\"v1\",\"position\":\"1\","));
        // The adapter reflects the drag: v2 is now first.
        assertEquals("v2", ((VideoItemDate) list.getAdapter().getItem(0)).getId());
    }

    @Test
    public void loggedOutUserGetsTheLandingWithLogin() throws Exception {
        UserManager.getInstance().setUserStatus("");
        // The landing's texts come from this static JSON, served here by the content server.
        LandingPageHelper.landingsUrl = "http://127.0.0.1:8765/static/landings.json";
        content.enqueue(new MockResponse().setBody("{\"WatchlaterController\":{\"emptyMessageIcon\":\"watchlater_on\","
                + "\"UserStatusNotSigned\":{\"emptyMessageTitle\":\"Später ansehen\",\"emptyMessage\":\"Bitte anmelden\",\"buttontitle\":\"Anmelden\"}}}"));

        // Not cast, because for a logged-out user the factory returns a LandingFragment.
        Fragment landing = open("mega://watchlater");
        assertTrue(landing instanceof LandingFragment);
        final View view = landing.getView();
        // The title is filled in once the landings JSON arrives, so the check waits for non-empty
        // text.
        await(() -> ((TextView) view.findViewById(R.id.txt_title)).getText().length() > 0);

        assertEquals("Später ansehen", ((TextView) view.findViewById(R.id.txt_title)).getText().toString());
        view.findViewById(R.id.btn_login).performClick();
        // Robolectric records the started intent, and its component shows that the login button
        // opens LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
