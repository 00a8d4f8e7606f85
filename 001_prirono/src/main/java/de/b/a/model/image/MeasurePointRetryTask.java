/*
 * Replays survey requests that were stored locally. It reads every stored request and removes each
 * from the database. Measure-point requests are rebuilt into an InvitationRequestBuilder and
 * handed to the invitation fetcher. Requests of any other kind are deleted without being resent.
 */
package de.b.a.model.image;

import android.content.Context;
import android.os.AsyncTask;

import de.b.a.callback.InvitationSource;
import de.b.a.callback.InvitationFetcher;
import de.b.a.log.Logger;
import de.b.a.model.InvitationRequestBuilder;
import de.b.a.model.SurveyRequest;
import de.peltezo.model.storage.RequestDao;
import de.peltezo.model.storage.SqliteRequestDao;
import de.peltezo.model.storage.SurveyDatabaseHelper;

import java.util.List;

public class MeasurePointRetryTask extends AsyncTask<Context, Void, Void> {

	private static final String TAG = MeasurePointRetryTask.class.getCanonicalName();
	
	@Override
	protected Void doInBackground(Context... params) {
		return retryMeasurePoints(params);
	}
	
	protected Void retryMeasurePoints(Context... params) {
		// The Context must be the first argument to execute, and a null one only logs an error.
		Context context = params[0];
		
		if (context == null) {
			Logger.error(TAG, "No (valid) context provided.");
		} else {
			InvitationSource surveyService = new InvitationFetcher(context);
			SurveyDatabaseHelper databaseHelper = SurveyDatabaseHelper.getInstance(context);
	        RequestDao storage = new SqliteRequestDao(databaseHelper);

	        try {
				List<SurveyRequest> surveyRequests = storage.getAllRequests();
				Logger.debug(TAG, "Amount of local requests: " + surveyRequests.size());
		        // The whole list is loaded before any deletion, so deleting inside the loop does
		        // not disturb the iteration.
		        for (SurveyRequest request : surveyRequests) {
		        	SurveyRequest.RequestType requestType = request.getKind();
		        	// delete it first, then try to send it again
		        	storage.deleteRequest(request.getId());
		        	// Non-measure-point requests have already been deleted above, so they are
		        	// dropped rather than kept.
		        	if (requestType == SurveyRequest.RequestType.MEASUREPOINT) {
		        		Logger.debug(TAG, "retry to send measure point.");
		        		surveyService.fetchInvitation(InvitationRequestBuilder.fromRequest(context, request));
		        	}
		        }
			} catch (Exception exception) {
				// Any exception ends the whole loop. A request whose resend threw has already been
				// deleted, and the requests after it stay stored for a later run.
				Logger.error(TAG, exception.getMessage());
			}
	    }
	    
		return null;
    }
}
