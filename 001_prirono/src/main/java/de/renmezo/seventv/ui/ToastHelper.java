/*
 * Shows long toasts built from a custom layout with text and an optional icon; every public helper
 * goes through showCustomToast, where an icon id of -1 means no icon.
 */
package de.renmezo.seventv.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.obvovan.myvideo.R;

public class ToastHelper {

	public static void showDebugToast(Context context, String text) {
		// Debug toasts appear only when debugging is enabled, and they carry a "DEBUG: " prefix.
		if(DebugingUtils.shouldDebug) {
			showToast(context, "DEBUG: " + text);
		}
	}

	public static void showGeneralError(Context context) {
		showToastResWithIcon(context, R.string.general_error, R.drawable.exclamation_mark);
	}

	public static void showToastRes(Context context, int resId) {
		showCustomToast(context, context.getString(resId), -1);
	}

	public static void showToastResWithIcon(Context context, int resId, int iconResId) {
		showCustomToast(context, context.getString(resId), iconResId);
	}

	public static void showToast(Context context, String text) {
		showCustomToast(context, text, -1);
	}

	public static void showCustomToast(Context context, String text, int resId) {
		if(context != null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			if(inflater != null) {
				// The layout is inflated with no parent, since the toast itself holds the view.
				View layout = inflater.inflate(R.layout.toast_custom, null);

				TextView textView = (TextView)layout.findViewById(R.id.text);
				textView.setText(text);

				ImageView imageView = (ImageView)layout.findViewById(R.id.icon);
				// Any id of 0 or below, such as -1, hides the icon view.
				if(resId > 0) {
					imageView.setImageResource(resId);
					imageView.setVisibility(View.VISIBLE);
				} else {
					imageView.setVisibility(View.GONE);
				}

				// The toast is created on the application context; a null context or a null
				// inflater shows nothing.
				Toast toast = new Toast(context.getApplicationContext());
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setView(layout);
				toast.show();
			}
		}
	}
}
