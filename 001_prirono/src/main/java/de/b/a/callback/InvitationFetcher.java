/*
 * Fetches the participant profile from the survey server and hands requests to a send task.
 * getInvitationUrl gathers device identifiers and builds the participant URL from them and the
 * stored app identifier. It then returns the whole body of an HTTPS GET to that URL, or null when
 * no URL was built. fetchInvitation passes its request to a new MeasurePointSendTask tied to the
 * stored context.
 */
package de.b.a.callback;

import android.content.Context;

import de.b.a.log.DeviceIdentifiers;
import de.b.a.log.InvitationUrlBuilder;
import de.b.a.log.Logger;
import de.b.a.model.InvitationRequestBuilder;
import de.b.a.model.image.MeasurePointSendTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class InvitationFetcher implements InvitationSource {
	private static final String TAG = InvitationFetcher.class.getCanonicalName();
	/**
	 * The context is kept for the fetcher's lifetime and is used for identifiers, preferences and
	 * the send task.
	 */
	private Context mContext;

	public InvitationFetcher(Context context) {
		mContext = context;
	}

	@Override
	public String getInvitationUrl() throws IOException {
		// Identifiers are gathered anew on every call, so changes on the device show up in the
		// next URL.
		DeviceIdentifiers deviceIdentifiers = new DeviceIdentifiers(mContext);

		Logger.debug(TAG, "Check Member Invitation");
		String url = InvitationUrlBuilder.buildParticipantUrl(mContext, deviceIdentifiers);
		// no url, no invitation
		return (url == null) ? null : readResponse(new URL(url));
	}

	@Override
	public void fetchInvitation(InvitationRequestBuilder request) {
		new MeasurePointSendTask(mContext).execute(request);
	}
	
	private String readResponse(URL url) throws IOException {
		HttpsURLConnection conn = null;
		BufferedReader reader = null;
		StringBuilder response = null;

		try {
			conn = (HttpsURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setReadTimeout(30000);
			conn.connect();

			reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			response = new StringBuilder();
			Logger.info(TAG, "Response: " + conn.getResponseCode() + " : " + conn.getResponseMessage());
			// Each line gets a trailing newline, so a body of "a" and "b" on two lines comes back
			// as "a\nb\n".
			for (String line; (line = reader.readLine()) != null;) {
				response.append(line).append("\n");
			}

		} catch (Exception ex) {
			throw ex;
		} finally {
			if (reader != null) try {
				reader.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			if (conn != null) {
				conn.disconnect();
			}
		}

		return (response != null) ? response.toString() : "";
	}

}
