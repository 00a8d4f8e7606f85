/*
 * Fetches an invitation in the background and, when the session parses, shows the invitation
 * dialog on the UI thread. fetchResponse asks the survey service for the invitation text and
 * parses it with SessionParser. It returns null when offline, on errors, or when the "is_blocked"
 * preference is set. showSurvey then reports a SHOW status through the same service and shows the
 * dialog, as a DialogFragment on Honeycomb and later or as a plain Dialog before that. A static
 * flag makes a task that finds another fetch running return without fetching.
 */
package de.b.a.model.image;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.view.WindowManager;

import de.b.a.callback.InvitationSource;
import de.b.a.invitation.InvitationDialog;
import de.b.a.log.Logger;
import de.b.a.log.PreferenceStore;
import de.b.a.log.SessionParser;
import de.b.a.model.InvitationRequestBuilder;
import de.b.a.model.SurveyPayload;
import de.peltezo.ParticipationStatus;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;

public class SurveyFetchTask extends AsyncTask<Void, Void, SurveyPayload> {

	private static final String TAG = SurveyFetchTask.class.getCanonicalName();
	/**
	 * Static, so every instance shares it. It is set in fetchResponse and cleared in that method's
	 * finally block and again in showSurvey.
	 */
	private static boolean isFetching = false;
	private WeakReference<Context> contextRef;
	/**
	 * The same service is used both to fetch the invitation and to report the SHOW status, and it
	 * is passed on to the dialog.
	 */
	private InvitationSource surveyService;

	public SurveyFetchTask(Context context, InvitationSource surveyService) {
		super();
		this.contextRef = new WeakReference<Context>(context);
		this.surveyService = surveyService;
	}

	@Override
	protected SurveyPayload doInBackground(Void... params) {
		return this.fetchResponse(params);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(SurveyPayload survey) {
		this.showSurvey(survey);
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		this.reportProgress(values);
	}
	
	protected SurveyPayload fetchResponse(Void... params) {
		SurveyPayload survey = null;

		try {
			Context context = this.contextRef.get();
	    	// A task that finds the flag set, or no live context, returns null, and its showSurvey
	    	// then shows nothing.
	    	if (isFetching || context == null) {
	    		return null;
	    	}
	    	isFetching = true;

			String invitation = surveyService.getInvitationUrl();
			
			Logger.debug(TAG, "Response: " + invitation);
			try {
				survey = SessionParser.parseSession(context, invitation);
			} catch (Exception exception) {
        		Logger.error(TAG, exception.getMessage());
            	// A parse failure is recorded by setting is_blocked, and the check below turns
            	// that into a null result.
            	PreferenceStore.setBoolean(context, "is_blocked", true);
            }
	        	
			isFetching = false;
			// is_blocked is consumed here: it is reset to false and the survey discarded, so a
			// flag set by this fetch suppresses only this result.
			if (PreferenceStore.getBoolean(context, "is_blocked")) {
		    	Logger.debug(TAG, "User is locked or not in the sample.");
		    	PreferenceStore.setBoolean(context, "is_blocked", false);
				survey = null;
			}
		} catch (UnknownHostException exception) {
			// Being offline is logged at debug level rather than as an error, and the result is
			// null either way.
			Logger.debug(TAG, "Resolving host failed. You don't seem to be online.");
			survey = null;
		} catch (Exception exception) {
			Logger.error(TAG, exception.getMessage());
			survey = null;
		} finally {
	    	// Runs on every exit from the try, including the early return above.
	    	isFetching = false;
	    }
		
	    return survey;
	}

	protected void showSurvey(SurveyPayload survey) {
		super.onPostExecute(survey);
		Context context = this.contextRef.get();

		if (context == null) {
			Logger.error(TAG, "No (valid) context provided.");
		} else if (survey != null) {
			InvitationDialog invitationDialog = InvitationDialog.create(context, this.surveyService);
			
			try {
	            // The SHOW status is sent before the dialog is attempted, so it is reported even
	            // if showing the dialog then fails.
	            InvitationRequestBuilder requestBuilder = InvitationRequestBuilder.ofStatus(ParticipationStatus.SHOW, context);
	            surveyService.fetchInvitation(requestBuilder);
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					DialogFragment dialog = invitationDialog.showDialogFragment(survey.getSample().getInvitation());
					// The cast requires the constructor's context to be an Activity. Any other
					// context throws ClassCastException, which the general catch below logs at
					// debug level.
					this.showDialog(dialog, (Activity)context);
				} else {

					Dialog alertDialog = invitationDialog.showDialog(survey.getSample().getInvitation());
					alertDialog.show();
				}
			} catch (WindowManager.BadTokenException exception) {
				// Thrown when the window token is no longer valid, for example when the activity
				// is finishing or gone.
				Logger.error(TAG, exception.getMessage());
            	Logger.info(TAG, "You have to close the Session, before you start a new one");
			} catch (Exception exception) {
				Logger.debug(TAG, exception.getMessage());
			} finally {
		    	isFetching = false;
		    }
		}
	}

	protected void reportProgress(Void... value) {
		super.onProgressUpdate(value);
	}
	
	/**
	 * Dismisses any dialog fragment already shown under "_ir_dialog_", then shows the new one
	 * under the same tag. Because the transaction goes on the back stack, popping it removes the
	 * dialog.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showDialog(DialogFragment dialog, Activity activity) {
		FragmentManager fragmentManager = activity.getFragmentManager();
		if (fragmentManager != null) {
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			Fragment prev = fragmentManager.findFragmentByTag("_ir_dialog_");
			
			// The instanceof test alone would also reject null.
			if (prev != null && prev instanceof DialogFragment) {
				((DialogFragment)prev).dismiss();
			}
			fragmentTransaction.addToBackStack(null);
			dialog.show(fragmentTransaction, "_ir_dialog_");
		}
	}
}
