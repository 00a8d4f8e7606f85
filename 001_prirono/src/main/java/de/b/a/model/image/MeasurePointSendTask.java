/*
 * Posts one measure point to the measure URL as a form-encoded HTTPS POST, and stores it locally
 * when the send throws. The first builder passed to execute supplies the event type, identifiers
 * and timestamp. The participant identifier comes from preferences. On an exception,
 * saveMeasurePoint turns the builder into a SurveyRequest and inserts it through the SQLite
 * request DAO, the store that MeasurePointRetryTask reads back. The context is held weakly, so
 * nothing is sent or saved once it has been collected.
 */
package de.b.a.model.image;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import de.b.a.log.InvitationUrlBuilder;
import de.b.a.log.Logger;
import de.b.a.log.PreferenceStore;
import de.b.a.model.InvitationRequestBuilder;
import de.b.a.model.SurveyRequest;
import de.peltezo.model.storage.RequestDao;
import de.peltezo.model.storage.SqliteRequestDao;
import de.peltezo.model.storage.SurveyDatabaseHelper;

import java.io.DataOutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;

public class MeasurePointSendTask extends AsyncTask<InvitationRequestBuilder, Void, Void> {

	private static final String TAG = MeasurePointSendTask.class.getCanonicalName();
	/**
	 * Weak so a queued send does not keep an activity alive. Both sendMeasurePoint and
	 * saveMeasurePoint must check get() for null.
	 */
	private final WeakReference<Context> contextRef;

	public MeasurePointSendTask(Context context) {
		super();
		this.contextRef = new WeakReference<Context>(context);
	}
	
	@Override
	protected Void doInBackground(InvitationRequestBuilder... params) {
		return sendMeasurePoint(params);
	}
	
	protected Void sendMeasurePoint(InvitationRequestBuilder... params) {
		HttpsURLConnection connection = null;
		InvitationRequestBuilder requestBuilder = params[0];
		Context context = this.contextRef.get();
		
		// Without a builder or a live context the call does nothing, and nothing is saved for
		// retry either.
		if (requestBuilder != null && context != null) {
			Logger.debug(TAG, "Send Measure point: " + requestBuilder.getStatus().toString());

			// Uri.Builder is used only to percent-encode the pairs. getEncodedQuery joins them
			// with '&', so a value with a space becomes %20, and the result is the body format
			// that the Content-Type header below declares.
			String data = new Uri.Builder()
				.appendQueryParameter("measureEventType", requestBuilder.getStatus().toString())
				.appendQueryParameter("participantIdentifier", PreferenceStore.getString(context, "participantIdentifier"))
				.appendQueryParameter("surveyInvitationId", requestBuilder.getSurveyInvitationId())
				.appendQueryParameter("sampleIdentifier", requestBuilder.getSampleIdentifier())
				.appendQueryParameter("appIdentifier", requestBuilder.getAppIdentifier())
				.appendQueryParameter("dateCreated", "" + requestBuilder.getTimestamp())
				.appendQueryParameter("libraryVersion", "Android_1.3.1")
				.build()
				.getEncodedQuery();

			String urlString = InvitationUrlBuilder.getMeasureUrl();			
			
			try {
				// Content-Length is taken from the byte array actually written, so the header
				// matches the body exactly.
				byte[] postData = data.getBytes("UTF-8");
				int postDataLength = postData.length;
	
				URL url = new URL(urlString);
				connection = (HttpsURLConnection)url.openConnection();		           
				// Output must be enabled and all headers set before getOutputStream, because that
				// call opens the connection.
				connection.setDoOutput(true);
				connection.setInstanceFollowRedirects(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				connection.setRequestProperty("charset", "utf-8");
				connection.setRequestProperty("Content-Length", Integer.toString( postDataLength));
				connection.setUseCaches(false);
				DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
				outputStream.write(postData);
				outputStream.flush();
				outputStream.close();
				
				Logger.info(TAG, "Calling: " + connection.getURL().toString());
				// getResponseCode is where the reply is awaited. The status is only logged, so a
				// non-2xx reply is neither treated as a failure nor stored for retry.
				Logger.info(TAG, "Response: " + connection.getResponseCode() + " : " + connection.getResponseMessage());
				
			} catch (UnknownHostException exception) {
				// This case differs from the general catch only in its log message; both store the
				// point.
				Logger.debug(TAG, "Resolving host failed. You don't seem to be online.");
				// save it for later
				this.saveMeasurePoint(requestBuilder);
			} catch (Exception exception) {
				Logger.error(TAG, exception.getMessage());
				// save it for later
				this.saveMeasurePoint(requestBuilder);
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Each failure inserts a new row. If the context is gone by this time, the point is lost.
	 */
	private void saveMeasurePoint(InvitationRequestBuilder requestBuilder) {
		Context context = this.contextRef.get();
		if (context != null) {
	        SurveyRequest request = SurveyRequest.fromInvitation(requestBuilder);
			SurveyDatabaseHelper databaseHelper = SurveyDatabaseHelper.getInstance(context);
	        RequestDao storage = new SqliteRequestDao(databaseHelper);
	        storage.insertRequest(request);
		}
	}
}
