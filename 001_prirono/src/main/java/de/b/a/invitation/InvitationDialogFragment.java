package de.b.a.invitation;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;

import de.b.a.model.InvitationData;

/**
 * Shows the view of InvitationDialog.createView as a fragment dialog (API 11 and later). Like the
 * plain dialog it can't be cancelled, so it closes only through one of its buttons. It is kept
 * across a configuration change with its listener; restored without one, it closes at once.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class InvitationDialogFragment extends DialogFragment {
	private OnClickListener listener;

	public static InvitationDialogFragment newInstance(InvitationData invitation, OnClickListener listener) {
		InvitationDialogFragment fragment = new InvitationDialogFragment();
		Bundle arguments = new Bundle();
		arguments.putSerializable("invitation", invitation);
		fragment.setArguments(arguments);
		fragment.listener = listener;
		fragment.setCancelable(false);
		fragment.setRetainInstance(true);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (listener == null) {
			dismiss();
		}
	}

	@Override
	public void onDestroyView() {
		// Else the dialog's dismissal at a configuration change would remove the kept fragment.
		if (getDialog() != null) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		InvitationData invitation = (InvitationData) getArguments().getSerializable("invitation");
		return InvitationDialog.createView(invitation, getActivity(), listener);
	}
}
