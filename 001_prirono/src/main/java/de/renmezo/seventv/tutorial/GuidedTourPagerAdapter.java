/*
 * Pager adapter that turns each GuidedTourItem into a TutorialPageFragment, passing as arguments
 * its text, a drawable id resolved from its image name, and a login-button flag for the last page.
 * setItems has to be called before the pager asks for the count, because the item list starts
 * null.
 */
package de.renmezo.seventv.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import de.renmezo.seventv.activities.MegaBaseActivity;
import de.renmezo.seventv.core.IconManager;
import de.renmezo.seventv.models.landings.GuidedTourItem;

import java.util.List;

public class GuidedTourPagerAdapter extends FragmentStatePagerAdapter {
	private MegaBaseActivity activity;

	public void setItems(List<GuidedTourItem> guidedTourItems) {
		this.guidedTourItems = guidedTourItems;
	}

	private List<GuidedTourItem> guidedTourItems;

	public GuidedTourPagerAdapter(FragmentManager fm, MegaBaseActivity activity) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return guidedTourItems.size();
	}

	@Override
	public Fragment getItem(int position) {

		TutorialPageFragment fragment = new TutorialPageFragment();
		Bundle args = new Bundle();

		// only the last page shows the login button
		if (position == guidedTourItems.size() - 1) {
			args.putBoolean("loginButton", true);
		}
		args.putString("descriptionText", guidedTourItems.get(position).text);

		String imageName = guidedTourItems.get(position).imageName;

		// The sample image name is mapped to its underscored resource name before the drawable
		// lookup.
		if ("guidedTourSample".equals(imageName)) {
			imageName = "guided_tour_sample";
		}

		args.putInt("imageId", IconManager.getDrawableId(activity.getBaseContext(), imageName));
		fragment.setArguments(args);

		return fragment;
	}
}
