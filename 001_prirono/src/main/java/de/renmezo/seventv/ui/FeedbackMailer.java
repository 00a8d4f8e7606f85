/*
 * Opens a chooser of mail apps for a mailto address, and shows a toast when none can be started.
 */
package de.renmezo.seventv.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import de.obvovan.myvideo.R;

public class FeedbackMailer {

	/**
	 * Opens a mail client for sending feedback (mailto-URL)
	 */
	public static void sendFeedbackEmail(Activity activity, String mailToUrl) {
		Intent i = new Intent(Intent.ACTION_SENDTO);
		i.setData(Uri.parse(mailToUrl));
		try {
			// ACTION_SENDTO with a mailto URI narrows the chooser to apps that handle mail.
			activity.startActivityForResult(Intent.createChooser(i, activity.getResources().getString(R.string.feedback_email_chooser_title)), 9834);
		} catch(ActivityNotFoundException e) {
			// If no activity can be started, a toast is shown instead of the exception
			// propagating.
			ToastHelper.showToast(activity, activity.getResources().getString(R.string.feedback_email_no_client_found));
		}
	}
}
