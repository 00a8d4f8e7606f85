package de.renmezo.seventv.user.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import de.renmezo.seventv.user.UserManager;

import java.net.InetAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Login and session jobs behind the expiry check: the OAuth code and refresh grants against a
 * server on this machine (the oauth_base_url setting points at 127.0.0.1:8765).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final MockWebServer server = new MockWebServer();
    private final Context context = RuntimeEnvironment.getApplication();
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
        server.start(InetAddress.getByName("127.0.0.1"), 8765);
        UserManager.getInstance().init(context);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void authCodeIsExchangedAndTheUserStored() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"access_token\":\"A\",\"refresh_token\":\"R\",\"token_type\":\"bearer\"}"));
        server.enqueue(new MockResponse().setBody("{\"status\":\"enabled\",\"uid\":\"123\"}"));

        AuthCodeTask task = new AuthCodeTask(context, callback);
        task.dispatchResult(task.executeRequest("thecode"));

        RecordedRequest token = server.takeRequest();
        assertEquals("/oauth/token", token.getPath());
        String body = token.getBody().readUtf8();
        assertTrue(body, body.contains("grant_type=authorization_code") && body.contains("code=thecode"));
        assertEquals("Bearer A", server.takeRequest().getHeader("Authorization"));
        assertTrue(succeeded);
        assertTrue(UserManager.getInstance().isEnabled());
        assertEquals("123", UserManager.getInstance().getUserId());
        assertEquals("A", UserManager.getInstance().getAccessToken());
    }

    @Test
    public void refusedCodeFailsWithoutUser() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(400).setBody("{\"error\":\"invalid_grant\"}"));
        server.enqueue(new MockResponse().setResponseCode(401));

        AuthCodeTask task = new AuthCodeTask(context, callback);
        task.dispatchResult(task.executeRequest("wrong"));

        assertTrue(failed);
        assertFalse(UserManager.getInstance().isEnabled());
    }

    @Test
    public void refreshGrantReplacesTheTokens() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"access_token\":\"A2\",\"refresh_token\":\"R2\"}"));
        server.enqueue(new MockResponse().setBody("{\"status\":\"pending\",\"uid\":\"7\"}"));

        TokenRefresher.refreshToken(context, "R", callback);
        for (int i = 0; i < 200 && !succeeded; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        String body = server.takeRequest().getBody().readUtf8();
        assertTrue(body, body.contains("grant_type=refresh_token") && body.contains("refresh_token=R"));
        assertTrue(succeeded);
        assertTrue(UserManager.getInstance().isPending());
        assertEquals("A2", UserManager.getInstance().getAccessToken());
    }
    @Test
    public void refusedRefreshAfterExpiredSessionLogsOut() throws Exception {
        context.getSharedPreferences(context.getPackageName() + ".profile_service", Context.MODE_PRIVATE).edit()
                .putString("key for access_token", "OLD").putString("key for refresh_token", "R").commit();
        server.enqueue(new MockResponse().setResponseCode(401));
        server.enqueue(new MockResponse().setResponseCode(400).setBody("{\"error\":\"invalid_grant\"}"));

        UserManager.getInstance().init(context);
        for (int i = 0; i < 200 && server.getRequestCount() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("Bearer OLD", server.takeRequest().getHeader("Authorization"));
        assertTrue(server.takeRequest().getBody().readUtf8().contains("refresh_token=R"));
        assertFalse(UserManager.getInstance().isEnabled());
        assertEquals("", UserManager.getInstance().getAccessToken());
    }
}
