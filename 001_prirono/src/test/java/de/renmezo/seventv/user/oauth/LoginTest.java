/*
 * Covers LoginLauncher, LoginActivity, ConfirmMailTask, TokenRefresher and UserManager's session
 * restore against one local mock server whose queued responses are used in request order. Each
 * test therefore enqueues the answers its flow should request, in that order. setUp calls
 * BehindCheck.newProcess, binds the server and initialises UserManager. Tests that need stored
 * tokens write them into the profile preferences first and then call init again. Responses come
 * back asynchronously, so await polls a condition while draining the main looper. settle drains it
 * for a fixed time when a test checks that something did not happen. The shared callback records
 * its outcome in the succeeded and failed flags.
 */
package de.renmezo.seventv.user.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import de.obvovan.myvideo.R;
import de.greenrobot.event.EventBus;
import de.renmezo.seventv.BehindCheck;
import de.renmezo.seventv.core.AppComponent;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.events.ConfigurationEvent;
import de.renmezo.seventv.models.Configuration;
import de.renmezo.seventv.models.landings.LandingPageHelper;
import de.renmezo.seventv.user.HistoryDelegate;
import de.renmezo.seventv.user.UserManager;
import de.renmezo.seventv.user.WatchLaterCallback;
import de.renmezo.seventv.user.WatchLaterHelper;

import java.net.InetAddress;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Login and session jobs behind the expiry check: the OAuth code and refresh grants against a
 * server on this machine (the oauth_base_url setting points at 127.0.0.1:8765).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MegaApplication.class)
public class LoginTest {

    private final MockWebServer server = new MockWebServer();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by the shared callback. They start false in every test because JUnit 4 creates a fresh
     * instance for each test method.
     */
    private boolean succeeded;
    private boolean failed;
    private final RequestCallback callback = new RequestCallback() {
        @Override
        public void onSuccess() {
            succeeded = true;
        }

        @Override
        public void onFailure() {
            failed = true;
        }
    };

    @Before
    public void setUp() throws Exception {
        BehindCheck.newProcess();
        server.start(InetAddress.getByName("127.0.0.1"), 8765);
        UserManager.getInstance().init(context);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Polls the condition up to 200 times, with 20 ms sleeps and main-looper idles, about four
     * seconds in all. It returns quietly on timeout and leaves the failure to the assertions that
     * follow.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Always waits about 400 ms (20 rounds) while draining the looper. After the awaited
     * condition, this gives late effects, such as a finish or an extra request, time to show
     * before the test asserts they are absent.
     */
    static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Launches through LoginLauncher from a plain activity. The launch must use request code 1000,
     * and the recorded intent, with whatever extras it carries, is then used to build the
     * LoginActivity.
     */
    private LoginActivity startLogin() {
        Activity caller = Robolectric.buildActivity(Activity.class).create().get();
        LoginLauncher.startLoginActivity(caller);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(1000, started.requestCode);
        return Robolectric.buildActivity(LoginActivity.class, started.intent).create().get();
    }

    /**
     * Hands a URL straight to the web view's client, which must return true to show it took the
     * URL instead of letting the web view load it.
     */
    private void redirect(LoginActivity login, String url) {
        WebView webView = (WebView) login.findViewById(R.id.webview_authorize);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
    }

    @Test
    public void loginPageRedirectExchangesTheCodeAndStoresTheUser() throws Exception {
        // The first queued response answers the code exchange. The second answers the user lookup,
        // which is made with the new access token.
        server.enqueue(new MockResponse().setBody("{\"access_token\":\"A\",\"refresh_token\":\"R\",\"token_type\":\"bearer\"}"));
        server.enqueue(new MockResponse().setBody("{\"status\":\"enabled\",\"uid\":\"123\"}"));
        final LoginActivity login = startLogin();
        WebView webView = (WebView) login.findViewById(R.id.webview_authorize);
        // The authorize URL carries response_type=code, the client id and the callback as an
        // unencoded redirect_uri.
        assertEquals("http://127.0.0.1:8765/oauth/authorize?response_type=code&client_id=myvideo-app&redirect_uri=http://127.0.0.1:8765/oauth/callback",
                shadowOf(webView).getLastLoadedUrl());

        redirect(login, "http://127.0.0.1:8765/oauth/callback?code=thecode&state=1");
        await(() -> login.isFinishing());

        RecordedRequest token = server.takeRequest();
        assertEquals("/oauth/token", token.getPath());
        String body = token.getBody().readUtf8();
        // The form body must use grant_type=authorization_code. "code=thecode&" checks that the
        // value ends exactly at thecode, so the redirect's state was not merged into it, and that
        // another field follows.
        assertTrue(body, body.contains("grant_type=authorization_code") && body.contains("code=thecode&"));
        // The second request must carry the fresh token as a Bearer header, so the user lookup
        // comes after the exchange.
        assertEquals("Bearer A", server.takeRequest().getHeader("Authorization"));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(UserManager.getInstance().isEnabled());
        assertEquals("123", UserManager.getInstance().getUserId());
        assertEquals("A", UserManager.getInstance().getAccessToken());
    }

    @Test
    public void refusedCodeFailsWithoutUser() throws Exception {
        // The exchange is refused with 400 invalid_grant, and the flow is expected to make one
        // more request, which gets 401. await waits for both, and settle gives a late finish time
        // to show.
        server.enqueue(new MockResponse().setResponseCode(400).setBody("{\"error\":\"invalid_grant\"}"));
        server.enqueue(new MockResponse().setResponseCode(401));
        LoginActivity login = startLogin();

        redirect(login, "http://127.0.0.1:8765/oauth/callback?code=wrong");
        await(() -> server.getRequestCount() >= 2);
        settle();

        // The login screen stays open with RESULT_CANCELED, and no user is enabled.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        assertFalse(login.isFinishing());
        assertFalse(UserManager.getInstance().isEnabled());
    }

    @Test
    public void pendingAccountResendsTheMailAndLogsOut() throws Exception {
        // Starts the fetcher and points the landings URL at the same server. The first queued
        // response is the PendingView landing, and the 202 after it answers the resend request.
        BehindCheck.startFetcher((MegaApplication) context);
        LandingPageHelper.landingsUrl = "http://127.0.0.1:8765/static/landings.json";
        server.enqueue(new MockResponse().setBody("{\"PendingView\":{\"image\":\"7TV_icon\",\"image2\":\"7pass_logo\",\"title\":\"Fast geschafft\",\"body2\":\"Mail erneut senden\",\"body3\":\"Abmelden\"}}"));
        server.enqueue(new MockResponse().setResponseCode(202));
        // Stored tokens plus status pending make a LoginActivity built without an intent show the
        // pending view. Token A is also the last path segment of the resend request.
        UserManager.getInstance().setPreference("A", "R");
        UserManager.getInstance().setUserStatus("pending");

        final LoginActivity pending = Robolectric.buildActivity(LoginActivity.class).create().get();
        final TextView resend = (TextView) pending.findViewById(R.id.txt_body2);
        // The texts are filled only after the landing is fetched, so the test waits until body2 is
        // non-empty.
        await(() -> resend.getText().length() > 0);
        assertEquals("Mail erneut senden", resend.getText().toString());
        // the landing's image names stand for the app's own images
        assertNotNull(((ImageView) pending.findViewById(R.id.img_icon)).getDrawable());
        assertNotNull(((ImageView) pending.findViewById(R.id.img_7_pass)).getDrawable());
        resend.performClick();
        await(() -> ShadowToast.getLatestToast() != null);

        // Skips the landings request, so the next request taken is the mail resend.
        server.takeRequest();
        RecordedRequest mail = server.takeRequest();
        assertEquals("POST /oauth/mail/A HTTP/1.1", mail.getRequestLine());
        assertEquals(context.getString(R.string.request_new_email_confirmation),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        // A successful resend shows the confirmation toast and closes the pending screen.
        assertTrue(pending.isFinishing());

        // A second pending screen covers logout. Clicking body3 asks for confirmation, and the
        // positive button marks the user inactive, clears the access token and opens a new
        // LoginActivity.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).create().get();
        again.findViewById(R.id.txt_body3).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A single idle is enough here because logout makes no request.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(UserManager.getInstance().isInactive());
        assertEquals("", UserManager.getInstance().getAccessToken());
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedMailRequestReportsFailure() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        // Runs the task directly, with the access token as its argument. A 404 must reach
        // onFailure and never onSuccess.
        new ConfirmMailTask(context, callback).execute("A");
        await(() -> failed);
        assertFalse(succeeded);
    }

    @Test
    public void refreshGrantReplacesTheTokens() throws Exception {
        // The refresh returns new tokens, then the status lookup returns pending, and the user
        // manager takes on both.
        server.enqueue(new MockResponse().setBody("{\"access_token\":\"A2\",\"refresh_token\":\"R2\"}"));
        server.enqueue(new MockResponse().setBody("{\"status\":\"pending\",\"uid\":\"7\"}"));

        TokenRefresher.refreshToken(context, "R", callback);
        await(() -> succeeded);

        String body = server.takeRequest().getBody().readUtf8();
        // The form body must carry the refresh grant type and the refresh token R that was passed
        // in.
        assertTrue(body, body.contains("grant_type=refresh_token") && body.contains("refresh_token=R"));
        assertTrue(UserManager.getInstance().isPending());
        assertEquals("A2", UserManager.getInstance().getAccessToken());
    }

    @Test
    public void refusedRefreshReachesEveryWaitingCaller() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(400).setBody("{\"error\":\"invalid_grant\"}"));
        // A one-element array lets the anonymous callback set the flag, because locals captured by
        // inner classes must be effectively final.
        final boolean[] firstFailed = new boolean[1];

        TokenRefresher.refreshToken(context, "R", new RequestCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
                firstFailed[0] = true;
            }
        });
        // The second refresh starts while the first is still open. With one queued response and
        // exactly one request asserted, both callers are served by that one request, and both must
        // get onFailure.
        TokenRefresher.refreshToken(context, "R", callback);
        await(() -> failed);
        // settle waits after the failure so that any extra request would show in the count.
        settle();

        assertTrue(firstFailed[0]);
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void refusedRefreshAfterExpiredSessionLogsOut() throws Exception {
        // Tokens are stored before init. The lookup with OLD gets 401, the refresh with R is
        // refused with 400, and the session ends logged out.
        storeTokens("OLD", "R");
        server.enqueue(new MockResponse().setResponseCode(401));
        server.enqueue(new MockResponse().setResponseCode(400).setBody("{\"error\":\"invalid_grant\"}"));

        // Called again after setUp's init, now that the tokens are in the preferences.
        UserManager.getInstance().init(context);
        await(() -> server.getRequestCount() >= 2);
        settle();

        assertEquals("Bearer OLD", server.takeRequest().getHeader("Authorization"));
        assertTrue(server.takeRequest().getBody().readUtf8().contains("refresh_token=R"));
        assertFalse(UserManager.getInstance().isEnabled());
        assertEquals("", UserManager.getInstance().getAccessToken());
    }

    @Test
    public void restoredPendingUserQueuesProfileCallsUntilEnabled() throws Exception {
        // A second server for the profile calls, on its own port. It is shut down in finally
        // because tearDown closes only the first server.
        MockWebServer profile = new MockWebServer();
        profile.start(InetAddress.getByName("127.0.0.1"), 8080);
        try {
            storeTokens("A", "R");
            // the splash screen's configuration event, behind the expiry check
            AppComponent.getInstance();
            EventBus.getDefault().post(new ConfigurationEvent(new ObjectMapper().readValue("{\"app_id\":\"myvideo\"}", Configuration.class)));
            // The OAuth server first answers pending, for init's lookup, then enabled, for a later
            // lookup. The profile server has one answer for each held call.
            server.enqueue(new MockResponse().setBody("{\"status\":\"pending\",\"uid\":\"7\"}"));
            server.enqueue(new MockResponse().setBody("{\"status\":\"enabled\",\"uid\":\"7\"}"));
            profile.enqueue(new MockResponse().setBody("{\"entries\":[{\"showId\":\"v1\"}]}"));
            profile.enqueue(new MockResponse().setBody("{\"entries\":[{\"showId\":\"v2\"}]}"));
            final CommunicationEvent[] posted = new CommunicationEvent[1];
            final boolean[] added = new boolean[1];

            UserManager.getInstance().init(context);
            // While the user is pending, postShow and addToWatchLater must not reach the profile
            // server, and the zero count right after both calls checks that.
            await(() -> UserManager.getInstance().isPending());
            HistoryDelegate history = UserManager.getInstance().getHistoryDelegate();
            history.postShow(new FetchListener() {
                @Override
                public void onFetchDataFinished(CommunicationEvent event) {
                    posted[0] = event;
                }
            }, "v1");
            WatchLaterHelper.addToWatchLater(context, "v2", new WatchLaterCallback() {
                @Override
                public void onAdded() {
                    added[0] = true;
                }
            });
            assertEquals(0, profile.getRequestCount());
            // Once the second lookup returns enabled, both held calls are sent and both callbacks
            // fire.
            await(() -> posted[0] != null && added[0]);

            assertEquals("Bearer A", server.takeRequest().getHeader("Authorization"));
            assertEquals("Bearer A", server.takeRequest().getHeader("Authorization"));
            assertTrue(UserManager.getInstance().isEnabled());
            assertEquals(2, profile.getRequestCount());
            // the two replayed posts go out side by side
            Map<String, String> replayed = new TreeMap<String, String>();
            for (int i = 0; i < 2; i++) {
                RecordedRequest request = profile.takeRequest();
                replayed.put(request.getRequestLine(), request.getBody().readUtf8());
            }
            String historyBody = replayed.get("POST /profile/history HTTP/1.1");
            // Only the ends of the history body are fixed, since other fields lie between showId
            // and appId.
            assertTrue(historyBody, historyBody.startsWith("{\"showId\":\"v1\",") && historyBody.endsWith(",\"appId\":\"myvideo\"}"));
            // The history callback receives the replayed request's HTTP status, 200.
            assertEquals(200, posted[0].getStatus());
            assertEquals("{\"showId\":\"v2\",\"appId\":\"myvideo\"}", replayed.get("POST /profile/watchlists/default HTTP/1.1"));
            assertEquals(context.getString(R.string.watch_later_added),
                    ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        } finally {
            profile.shutdown();
        }
    }

    /**
     * Writes both tokens into the profile preferences file under the keys shown. commit() writes
     * synchronously, so a following init can read them.
     */
    private void storeTokens(String access, String refresh) {
        context.getSharedPreferences(context.getPackageName() + ".profile_service", Context.MODE_PRIVATE).edit()
                .putString("key for access_token", access).putString("key for refresh_token", refresh).commit();
    }
}
