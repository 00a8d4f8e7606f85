/*
 * Runs one whole invitation round of IrlSession against a local HTTPS MockWebServer. A measure
 * point that fails to send is stored and then resent when the session starts. The invitation,
 * fetched with a hashed participant id, is shown as a dialog fragment. The dialog is dropped when
 * the screen is restored without the session, and kept with working buttons when the screen turns.
 * The participate answer is reported and blocks the next fetch. The dispatcher records each
 * request as "METHOD path body" in received. waitFor pumps the main looper so that task callbacks
 * run on the test thread.
 */
package de.peltezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import de.b.a.log.InstallationId;
import de.b.a.log.InvitationUrlBuilder;
import de.b.a.model.InvitationRequestBuilder;
import de.b.a.model.image.MeasurePointSendTask;
import de.peltezo.model.storage.SqliteRequestDao;
import de.peltezo.model.storage.SurveyDatabaseHelper;

import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IrlSessionTest {

	private final MockWebServer server = new MockWebServer();
	/**
	 * A CopyOnWriteArrayList is used because the dispatcher adds to the list from the server's
	 * threads while the test thread iterates over it.
	 */
	private final List<String> received = new CopyOnWriteArrayList<String>();

	@Before
	public void start() throws Exception {
		// the survey server speaks HTTPS only: a self-signed certificate for 127.0.0.1
		KeyStore keys = KeyStore.getInstance("PKCS12");
		// The one PKCS12 store serves as both key store and trust store, so the client trusts the
		// server's own self-signed certificate.
		keys.load(getClass().getResourceAsStream("survey-server.p12"), "survey-test".toCharArray());
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, "survey-test".toCharArray());
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(keys);
		SSLContext tls = SSLContext.getInstance("TLSv1.2");
		tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
		// HttpsURLConnection objects created after this point use this TLS context by default, so
		// the app's requests can reach the server.
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		server.useHttps(tls.getSocketFactory(), false);

		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				// Reading the body consumes it, so it is read only here, into a one-line record
				// whose prefix receivedMeasurePoint can match.
				received.add(request.getMethod() + " " + request.getPath() + " " + request.getBody().readUtf8());
				// Only participant lookups get the invitation JSON. Its doNotAskUntil is the
				// current time, and optOutBlockingTime is 86400000 ms, that is one day, which the
				// end of the test relies on.
				if (request.getPath().startsWith("/qds/v3/participant")) {
					return new MockResponse().setBody("{\"participant\": {\"participantIdentifier\": \"p-7\", \"tester\": false},"
							+ " \"sample\": {\"sampleIdentifier\": \"s-3\", \"isActive\": true, \"sampleConfiguration\": {"
							+ "\"surveyURL\": \"https://127.0.0.1/survey/s-3\", \"invitationTitle\": \"Your opinion counts\","
							+ " \"invitationText\": \"Five minutes\", \"participateButtonText\": \"Yes\","
							+ " \"doNotParticipateButtonText\": \"No\", \"optOutButtonText\": \"Never\","
							+ " \"blockingTime\": 1000, \"optOutBlockingTime\": 86400000}},"
							+ " \"surveyInvitationId\": \"inv-9\", \"doNotAskUntil\": " + System.currentTimeMillis() + "}");
				}
				// Every other request, such as a measure post, gets an empty response.
				return new MockResponse();
			}
		});
		server.start();
	}

	@After
	public void stop() throws Exception {
		server.shutdown();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The loop runs at most 500 rounds of 20 ms, about ten seconds, before the final assert
		// reports a timeout.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			// Idling runs the tasks posted to the main looper, such as AsyncTask results, which
			// the test thread has to run itself.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	private boolean receivedMeasurePoint(String type) {
		for (String request : received) {
			// Measure points are form-encoded POST bodies. The "&" after the type keeps a type
			// from matching a longer type name that starts with it.
			if (request.startsWith("POST /qds/v3/measure measureEventType=" + type + "&")) return true;
		}
		return false;
	}

	@Test
	public void sessionResendsStoredPointsShowsTheInvitationAndReportsTheChoice() throws Exception {
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
		Activity activity = controller.get();
		IrlSession.initSession(activity, "myapp", true);
		final SqliteRequestDao storage = new SqliteRequestDao(SurveyDatabaseHelper.getInstance(activity));

		// a measure point that can't be sent is stored for later
		InvitationUrlBuilder.serverUrl = "https://127.0.0.1:1/qds/v3";
		MeasurePointSendTask failing = new MeasurePointSendTask(activity);
		failing.execute(InvitationRequestBuilder.ofStatus(ParticipationStatus.OPT_OUT, activity));
		waitFor(() -> failing.getStatus() == AsyncTask.Status.FINISHED);
		// Exactly one request must be waiting to be resent.
		assertEquals(1, storage.getAllRequests().size());

		InvitationUrlBuilder.serverUrl = "https://127.0.0.1:" + server.getPort() + "/qds/v3";
		// startSession returns true when it goes on to fetch an invitation. The same call returns
		// false at the end of the test, once the answer blocks it.
		assertTrue(IrlSession.startSession());
		// The test waits for both the dialog under its tag and the SHOW measure point, so the
		// invitation is known to be on screen and reported.
		waitFor(() -> activity.getFragmentManager().findFragmentByTag("_ir_dialog_") != null && receivedMeasurePoint("SHOW"));

		// the stored point went out again; the invitation was asked for with the hashed device ids
		assertTrue(receivedMeasurePoint("OPT_OUT"));
		// The resent point is removed from storage once it has been sent.
		assertTrue(storage.getAllRequests().isEmpty());
		// the resent point and the invitation request go out at the same time, in either order
		String invitationRequest = received.get(received.get(0).startsWith("GET") ? 0 : 1);
		assertTrue(invitationRequest, invitationRequest.startsWith("GET /qds/v3/participant?appIdentifier=myapp&libraryVersion=Android_1.3.1&"));
		// The participant id must be 16 to 32 hex digits followed by a space or "&", which means a
		// hash. The next line checks that the raw installation id does not appear.
		assertTrue(invitationRequest.matches("GET [^ ]*&participantIdentifier=[0-9a-f]{16,32}( |&).*"));
		assertFalse(invitationRequest.contains(InstallationId.getInstallationId(activity)));

		// a screen restored from saved state without the session drops the invitation that nothing would answer
		Bundle saved = new Bundle();
		controller.saveInstanceState(saved);
		// The new activity gets the fragment back from the bundle, but without the listener that
		// only newInstance sets. So InvitationDialogFragment.onCreate dismisses it.
		Activity restored = Robolectric.buildActivity(Activity.class).setup(saved).get();
		waitFor(() -> restored.getFragmentManager().findFragmentByTag("_ir_dialog_") == null);

		// the screen turns: the invitation is shown again and its buttons still answer
		controller.recreate();
		DialogFragment dialog = (DialogFragment) controller.get().getFragmentManager().findFragmentByTag("_ir_dialog_");
		View view = dialog.getView();
		// These texts are the invitationTitle, invitationText and optOutButtonText from the served
		// sampleConfiguration.
		assertEquals("Your opinion counts", ((TextView) view.findViewById(ResourceIds.ViewIds.invitationTitle)).getText().toString());
		assertEquals("Five minutes", ((TextView) view.findViewById(ResourceIds.ViewIds.invitationText)).getText().toString());
		assertEquals("Never", ((TextView) view.findViewById(ResourceIds.ViewIds.neverParticipateButton)).getText().toString());

		view.findViewById(ResourceIds.ViewIds.participateButton).performClick();
		waitFor(() -> receivedMeasurePoint("PARTICIPATE"));
		// Participating opens the sample's surveyURL as an ACTION_VIEW intent.
		Intent survey = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, survey.getAction());
		assertEquals("https://127.0.0.1/survey/s-3", survey.getDataString());
		// The PARTICIPATE report carries the participant, invitation and sample ids from the
		// served JSON.
		assertTrue(received.toString(), received.toString().contains("participantIdentifier=p-7&surveyInvitationId=inv-9&sampleIdentifier=s-3&appIdentifier=myapp&"));

		// the answer blocks the next invitation for optOutBlockingTime: no fetch
		IrlSession.endSession();
		IrlSession.initSession(activity, "myapp", true);
		int requests = received.size();
		assertFalse(IrlSession.startSession());
		// The sleep and the idle give any fetch that started anyway time to reach the server
		// before the new requests are checked.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		for (String request : received.subList(requests, received.size())) {
			assertFalse(request.startsWith("GET"));
		}
	}
}
