/*
 * One guided-tour page showing an image, a description and an optional login button, all taken
 * from its arguments. loadArguments copies descriptionText, imageId and loginButton into fields
 * and is re-run from setArguments, onCreate, onCreateView and onResume, so the fields track the
 * latest arguments. onCreateView then inflates the page and binds image, description and login
 * button in turn.
 */
package de.renmezo.seventv.tutorial;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.user.oauth.OAuthHelper;

public class TutorialPageFragment extends Fragment {
	public static final String TAG = TutorialPageFragment.class.getName();

	private String descriptionText;
	private int imageId;
	private boolean showLoginButton = false;

	public TutorialPageFragment() {
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		loadArguments();
		View root = inflater.inflate(R.layout.frg_tutorial_item, container, false);
		bindView(root);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		loadArguments();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Uses the same keys that GuidedTourPagerAdapter puts into the arguments.
		outState.putString("descriptionText", descriptionText);
		outState.putInt("imageId", imageId);
		outState.putBoolean("loginButton", showLoginButton);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		// Reloads at once so the fields are filled even before onCreate runs.
		loadArguments();
	}

	protected void bindDescription(View root) {
		TextView descriptionView = (TextView) root.findViewById(R.id.txt_description);
		// A null or empty description leaves the layout's own text in place.
		if (!TextUtils.isEmpty(descriptionText)) {
			descriptionView.setText(descriptionText);
		}
	}

	protected void bindImage(View root) {
		ImageView imageView = (ImageView) root.findViewById(R.id.img);
		// 0 means no image and is what getInt returns for a missing argument; a missing resource
		// is logged and the image left unset.
		if (imageId > 0) {
			try {
				Drawable drawable = getActivity().getResources().getDrawable(imageId);
				imageView.setImageDrawable(drawable);
			} catch (Resources.NotFoundException e) {
				DebugingUtils.e(getClass().getSimpleName(), "Error while setting imageId=" + imageId);
			}
		}
	}

	protected void bindView(View root) {
		bindImage(root);
		bindDescription(root);
		bindLoginButton(root);
	}

	protected void bindLoginButton(View root) {
		View loginButton = root.findViewById(R.id.btn_login);
		// Hidden unless the arguments mark this as the last page; the login click is bound even
		// when hidden, so setLoginButtonVisible can reveal a working button later.
		loginButton.setVisibility(showLoginButton ? View.VISIBLE : View.GONE);
		OAuthHelper.bindLoginClick((MegaActivity) getActivity(), loginButton);
	}

	private void loadArguments() {
		Bundle args = getArguments();
		// Without arguments the fields keep their previous values.
		if (args == null) {
			return;
		}
		descriptionText = args.getString("descriptionText");
		imageId = args.getInt("imageId");
		showLoginButton = args.getBoolean("loginButton", false);
	}
}
