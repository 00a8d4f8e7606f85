package de.renmezo.seventv.tutorial;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.renmezo.seventv.activities.MainActivity;
import de.renmezo.seventv.ui.FragmentHelper;

public class TutorialController {
	private MainActivity mainActivity;
	/**
	 * Static, so the value is shared by all instances.
	 */
	private static boolean visible = true;

	public void setVisible(boolean visible) {
		TutorialController.visible = visible;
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
			tutorialFragment.setLoginButtonVisible(isLoggedIn);
		}
	}


	/**
	 * check if the GuidedTour has already been seen @return true when the guided tour has been seen at
	 * least once
	 */
	public boolean isGuidedTourSeen() {
		// Reads false when the flag was never stored. This class only reads the flag and never
		// writes it.
		final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mainActivity);
		return sharedPref.getBoolean("GuidedTourSeen", false);
	}

}
