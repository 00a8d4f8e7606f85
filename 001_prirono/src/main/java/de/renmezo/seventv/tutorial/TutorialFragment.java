/*
 * Full-screen guided tour: once its view exists it loads landing pages asynchronously and, on
 * success, fills a ViewPager with a GuidedTourPagerAdapter and builds one indicator dot per page.
 * The selected page index is kept in instance state and applied after the pager is filled, and
 * each page change recolours the dots and reports a restart to tracking. setLoginButtonVisible
 * reaches into the last page fragment to toggle its login button. A failed load leaves the tour
 * without pages.
 */
package de.renmezo.seventv.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.models.landings.LandingPageHelper;
import de.renmezo.seventv.models.landings.Landingpages;
import de.renmezo.seventv.tracking.ScreenTracking;

public class TutorialFragment extends Fragment {
	public static final String TAG = TutorialFragment.class.getName();

	/**
	 * Taken from the keyCalledFrom argument when present; otherwise 0.
	 */
	private int calledFrom = 0;
	/**
	 * Page to restore; stays 0 unless saved state supplies another index.
	 */
	int selectedIndex = 0;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// readArguments needs arguments to be set, as TutorialController does with an empty
		// Bundle.
		readArguments();
	}

	@Override public void onResume() {
		super.onResume();
		refreshSystemUi();
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.frg_tutorial, container, false);
		root.setOnClickListener(new View.OnClickListener() {
			// consumes clicks so they don't reach the views below
			@Override public void onClick(View view) {
			}
		});
		return root;
	}

	@Override public void onDestroy() {
		super.onDestroy();
	}

	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved only when the pager exists; otherwise restoring reads the default 0.
		ViewPager loginViewPager = getViewPager();
		if (loginViewPager != null) {
			outState.putInt("selectedIndex", loginViewPager.getCurrentItem());
		}
	}

	@Override public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (savedInstanceState != null) {
			// Read before the asynchronous load starts, so setupPager can apply it once pages
			// arrive.
			selectedIndex = savedInstanceState.getInt("selectedIndex");
		}
		MegaActivity activity = (MegaActivity) getActivity();
		// Skips loading when there is no activity or it is finishing.
		if (activity != null && !activity.isFinishing()) {
			LandingPageHelper.getInstance().getLandings(activity.getMegaApplication(), new LandingPageHelper.OnLoadingFinished() {
				@Override public void onSuccess(Landingpages landingpages) {
					// Order matters: the dots are built from the adapter that setupPager installs,
					// then coloured for the current page.
					setupPager(view, landingpages);
					setupIndicators(view);
					updateIndicators(view);
				}

				@Override public void onFailure() {

				}
			});
		}

	}


	public void setLoginButtonVisible(boolean visible) {
		GuidedTourPagerAdapter adapter = getPagerAdapter();

		// Nothing to do before the pager has pages.
		if (adapter != null && adapter.getCount() > 0) {
			ViewPager viewPager = getViewPager();
			// Within startUpdate and finishUpdate, instantiateItem returns the fragment for the
			// last position, creating it if the adapter has none yet.
			adapter.startUpdate(viewPager);
			Fragment item = (Fragment) adapter.instantiateItem(viewPager, adapter.getCount() - 1);
			adapter.finishUpdate(viewPager);

			TutorialPageFragment fragment = (TutorialPageFragment) item;
			View fragmentView = fragment.getView();
			// A page without a view yet keeps the visibility from its loginButton argument.
			if (fragmentView != null) {
				TextView loginButton = (TextView) fragmentView.findViewById(R.id.btn_login);
				if (visible) {
					loginButton.setVisibility(View.VISIBLE);
				} else {
					loginButton.setVisibility(View.GONE);
				}
			}
		}

	}

	public void refreshSystemUi() {
		// Called on resume and on each page change.
		ScreenTracking.trackRestart(getActivity());
	}

	private GuidedTourPagerAdapter getPagerAdapter() {
		ViewPager loginViewPager = getViewPager();
		if (loginViewPager == null) {
			return null;
		}
		return (GuidedTourPagerAdapter) loginViewPager.getAdapter();
	}

	private ViewPager getViewPager() {
		if (getView() == null) {
			return null;
		}

		// Null until onCreateView has returned the root view.
		return (ViewPager) getView().findViewById(R.id.tutorial_view_pager);
	}

	private void readArguments() {
		Bundle args = getArguments();
		if (args.containsKey("keyCalledFrom")) {
			calledFrom = args.getInt("keyCalledFrom");
		}
	}

	private void setupPager(View view, Landingpages landingpages) {
		// The pager is looked up through getView(), so this needs the fragment's view to exist.
		final ViewPager viewPager = getViewPager();
		if (viewPager != null) {
			GuidedTourPagerAdapter adapter = new GuidedTourPagerAdapter(getChildFragmentManager(), (MegaActivity) getActivity());
			adapter.setItems(landingpages.guidedTour);
			viewPager.setAdapter(adapter);
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override public void onPageSelected(int position) {
					updateIndicators(getView());
					refreshSystemUi();
				}

				@Override public void onPageScrollStateChanged(int state) {

				}

				@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}
			});
			// A saved index outside 0 to count minus 1, e.g. 4 with 3 pages, is ignored and the
			// pager stays on its first page.
			if (selectedIndex > -1 && selectedIndex < adapter.getCount()) {
				viewPager.setCurrentItem(selectedIndex);
			}
		}

	}

	private void setupIndicators(View view) {
		final ViewGroup indicatorContainer = (ViewGroup) view.findViewById(R.id.container_pager_indicator);
		// Cleared first so a repeated load doesn't append extra dots.
		indicatorContainer.removeAllViews();
		GuidedTourPagerAdapter pagerAdapter = getPagerAdapter();
		if (pagerAdapter != null) {
			for (int i = 0; i < pagerAdapter.getCount(); i++) {
				// One dot per page, inflated without attaching so addView places it.
				View vi = LayoutInflater.from(getActivity()).inflate(R.layout.view_home_pager_indicator, indicatorContainer, false);
				indicatorContainer.addView(vi);
			}
		}
	}

	private void updateIndicators(View view) {
		if (view == null) {
			return;
		}
		ViewPager viewPager = getViewPager();
		if (viewPager == null) {
			return;
		}
		int currentItem = viewPager.getCurrentItem();

		GuidedTourPagerAdapter adapter = getPagerAdapter();
		if (adapter == null) {
			return;
		}
		final ViewGroup indicatorContainer = (ViewGroup) view.findViewById(R.id.container_pager_indicator);
		// Dots are matched to pages by child index, e.g. on page 1 only the second dot gets the
		// active drawable; children that are not ImageViews are left untouched.
		for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
			View child = indicatorContainer.getChildAt(i);
			if (child instanceof ImageView) {
				if (i == currentItem) {
					((ImageView) child).setImageResource(R.drawable.indicator_dot_active);
				} else {
					((ImageView) child).setImageResource(R.drawable.indicator_dot);
				}
			}
		}
	}

}
