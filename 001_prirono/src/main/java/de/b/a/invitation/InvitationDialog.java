/*
 * Builds a survey invitation view from InvitationData and shows it either as a plain
 * non-cancelable Dialog or through a DialogFragment. create() supplies the context and
 * InvitationSource that the other methods need, and showing stores the invitation that onClick
 * later reads. Every button click lands in onClick, which dismisses whatever was shown, maps the
 * button id to a ParticipationStatus and hands a request built from it to the listener's
 * fetchInvitation.
 */
package de.b.a.invitation;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.peltezo.ParticipationStatus;
import de.survey.sdk.R;
import de.b.a.callback.InvitationSource;
import de.b.a.log.Logger;
import de.b.a.model.InvitationData;
import de.b.a.model.InvitationRequestBuilder;
import de.b.a.model.image.BitmapLoadTask;

public class InvitationDialog implements OnClickListener {
	private static final String TAG = InvitationDialog.class.getCanonicalName();

	private Dialog dialog;
	private DialogFragment dialogFragment;
	private InvitationSource listener;
	private Context context;
	private InvitationData invitation;

	public InvitationDialog() {
		
	}
	
	private InvitationDialog(Context context, InvitationSource listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Only instances made here carry a context and listener; the no-argument constructor leaves
	 * both null.
	 */
	public static InvitationDialog create(Context context, InvitationSource listener) {
		
		return new InvitationDialog(context, listener);
	}
	
	public Dialog showDialog(InvitationData invitation) {
		this.invitation = invitation;
		
		dialog = new Dialog(context);
		// Back presses and outside touches do not close it; the buttons do, through onClick.
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(createView(invitation, context, this));
		return dialog;
	}

	/*
	 * Fragments require API level 11; use showDialog() on older versions.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public DialogFragment showDialogFragment(InvitationData invitation) {
		this.invitation = invitation;
		// The fragment gets this instance along with the invitation, and onClick dismisses it
		// through the stored reference.
		dialogFragment = InvitationDialogFragment.newInstance(invitation, this);
		return dialogFragment;
	}
	
	/**
	 * All three buttons share one listener, which tells them apart by view id.
	 */
	public static View createView(InvitationData invitation, Context context, OnClickListener listener) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.invitation_dialog, null);
		((TextView) view.findViewById(R.id.invitationTitle)).setText(invitation.getSurveyUrl());
		((TextView) view.findViewById(R.id.invitationText)).setText(invitation.getLanguage());
		
		Button participate = (Button) view.findViewById(R.id.participateButton);
		participate.setText(invitation.getCountry());
		participate.setOnClickListener(listener);
		
		Button neverParticipate = (Button) view.findViewById(R.id.doNotParticipateButton);
		neverParticipate.setText(invitation.getScreenName());
		neverParticipate.setOnClickListener(listener);
		
		Button ignoreSurvey = (Button) view.findViewById(R.id.neverParticipateButton);
		// The OR keeps the existing paint flags while adding the underline.
		ignoreSurvey.setPaintFlags(ignoreSurvey.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		ignoreSurvey.setText(invitation.getDescription());
		ignoreSurvey.setOnClickListener(listener);
		
		ImageView logo = (ImageView) view.findViewById(R.id.customLogo);
		String logoUrl = invitation.getLogoUrl();
		// The logo loads in the background only for a non-empty URL, and only if the layout has a
		// customLogo view.
		if (logoUrl != null && logoUrl.equals("") == false && logo != null) {
			new BitmapLoadTask(logo, context).execute(logoUrl);
		}
		
		return view;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onClick(View view) {
		// References are cleared after dismissing so that a later click does not dismiss the same
		// window again.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		if (dialogFragment != null) {
			dialogFragment.dismiss();
			dialogFragment = null;
		}
		InvitationRequestBuilder status = null;
		
		// neverParticipateButton maps to OPT_OUT, doNotParticipateButton to DOES_NOT_PARTICIPATE
		// and participateButton to PARTICIPATE; any other id leaves status null, and nothing is
		// reported.
		if (view.getId() == R.id.neverParticipateButton) {
			status = InvitationRequestBuilder.ofStatus(ParticipationStatus.OPT_OUT, context);
		}
		else if (view.getId() == R.id.doNotParticipateButton) {
			status = InvitationRequestBuilder.ofStatus(ParticipationStatus.DOES_NOT_PARTICIPATE, context);
		}
		else if (view.getId() == R.id.participateButton) {
			status = InvitationRequestBuilder.ofStatus(ParticipationStatus.PARTICIPATE, context);
			
			// Only the participate path opens a browser, parsing the getSurveyTitle string as the
			// URI.
			String url = invitation.getSurveyTitle();
			Logger.debug(TAG, "Opening url: " + url);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(intent);
		}

		if (status != null) {
			listener.fetchInvitation(status);
		}
	}

}
