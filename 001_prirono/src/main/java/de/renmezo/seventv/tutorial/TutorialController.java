package de.renmezo.seventv.tutorial;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MainActivity;
import de.renmezo.seventv.ui.FragmentHelper;

public class TutorialController {
	private MainActivity mainActivity;
	/**
	 * Static, so the value is shared by all instances.
	 */
	private static boolean visible = true;

	/**
	 * Shows the tour over the whole main screen while it has not been seen, or removes it.
	 */
	public void setVisible(boolean visible) {
		TutorialController.visible = visible;
		if (!visible) {
			FragmentHelper.removeFragmentByTag(mainActivity, TutorialFragment.TAG);
		} else if (!isGuidedTourSeen() && FragmentHelper.findFragment(mainActivity, TutorialFragment.TAG) == null) {
			TutorialFragment tour = new TutorialFragment();
			tour.setArguments(new Bundle());
			FragmentHelper.addFragment(mainActivity, tour, TutorialFragment.TAG, R.id.act_root);
			PreferenceManager.getDefaultSharedPreferences(mainActivity).edit().putBoolean("GuidedTourSeen", true).apply();
		}
	}

	public static boolean getVisibility() {
		return visible;
	}

	public TutorialController(MainActivity activity) {
		mainActivity = activity;
	}

	public void updateLoginButton(boolean isLoggedIn) {
		// The fragment is looked up by its class name used as tag.
		TutorialFragment tutorialFragment = (TutorialFragment) FragmentHelper.findFragment(mainActivity, TutorialFragment.class.getName());
		if (tutorialFragment != null) {
			tutorialFragment.setLoginButtonVisible(!isLoggedIn);
		}
	}


	/**
	 * check if the GuidedTour has already been seen @return true when the guided tour has been seen at
	 * least once
	 */
	public boolean isGuidedTourSeen() {
		// Reads false when the flag was never stored; setVisible stores it once the tour shows.
		final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mainActivity);
		return sharedPref.getBoolean("GuidedTourSeen", false);
	}

}
