/*
 * Base activity for the app's screens, and every lifecycle step first checks
 * MegaApplication.isBeforeCutoffDate() and skips its work once that date has passed. Before the
 * cutoff, onCreate builds the ad-config controller and session manager. onResume registers with
 * the EventBus and a network receiver, and onPause unregisters both. Error dialogs requested while
 * the activity is not resumed are parked in pendingFragment and added in onPostResume, the point
 * at which the resumed flag turns true, so fragment transactions are only committed once state is
 * restored.
 */
package de.renmezo.seventv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.facebook.AppEventsLogger;
import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.androidstdlib.utils.NetworkUtils;

import de.greenrobot.event.EventBus;
import de.renmezo.seventv.ads.AdConfigController;
import de.renmezo.seventv.ads.PrestitialController;
import de.renmezo.seventv.core.ErrorDialogFragment;
import de.renmezo.seventv.core.HockeyManager;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.core.NetworkChangeReceiver;
import de.renmezo.seventv.events.FlagEvents;
import de.renmezo.seventv.tracking.AgofTracker;
import de.renmezo.seventv.tracking.LegacyTrackingHelper;
import de.renmezo.seventv.ui.BuildUtils;
import de.renmezo.seventv.ui.FragmentHelper;

public abstract class MegaBaseActivity extends FragmentActivity implements ActivityListener{

	private AdConfigController stateTracker;
	private HockeyManager sessionManager;

	/**
	 * Stays false until the first onStart, so only later starts reach onReturnedToForeground.
	 */
	private boolean firstStartDone = false;
	private NetworkChangeReceiver networkReceiver;
	/**
	 * Holds at most one queued dialog, and a later request made while paused replaces an earlier
	 * one.
	 */
	private PendingFragment pendingFragment = null;

	/**
	 * True from onPostResume until onPause; showFragment uses it to choose between adding a dialog
	 * now and queueing it.
	 */
	private boolean resumed = false;

	private PrestitialController analyticsTracker;
	private MegaContentActivity.DestroyListener destrLis;

	public AdConfigController getStateTracker() {
		return stateTracker;
	}

	public MegaApplication getMegaApplication() {
		return (MegaApplication) getApplication();
	}

	public boolean isActivityResumed() {
		return resumed;
	}

	/**
	 * Only delivered while registered on the EventBus, between onResume and onPause.
	 */
	public void onEvent(FlagEvents.FlagResetEvent e) {
		NetworkChangeReceiver.lastRetryMillis = System.currentTimeMillis();
	}

	public void setContentListener(MegaContentActivity.DestroyListener l) {
		destrLis = l;
	}

	public void setPendingFragment(PendingFragment f) {
		pendingFragment = f;

	}

	/**
	 * The tag is ErrorDialogFragment.TAG plus "_" and the type (type 3 gives TAG_3), so each type
	 * has at most one dialog. An added dialog with that tag is removed, and the removal executed,
	 * before the new one is added, so the two don't clash.
	 */
	public void showFragment(int type, Bundle args) {
		ErrorDialogFragment ftag = ErrorDialogFragment.newInstance(type, args);
		String tag = ErrorDialogFragment.TAG + "_" + type;
		FragmentManager fm = getSupportFragmentManager();
		Fragment f = fm.findFragmentByTag(tag);
		if (isActivityResumed()) {
			if (f != null && f.isAdded()) {
				FragmentHelper.removeFragmentByTag(this, tag);
				FragmentHelper
						.executePendingActivityTransactions(this);
			}
			// -1: no container
			FragmentHelper.addFragment(this, ftag, tag,
					-1);
		} else {
			// Not resumed, so the dialog is parked and replayed by onPostResume.
			PendingFragment pending = new PendingFragment();
			pending.fragment = ftag;
			pending.tag = tag;
			pending.containerId = -1;
			setPendingFragment(pending);
		}
	}

	/**
	 * Shows dialog type 3 once at least 15000 ms have passed since the network was lost: lost at t
	 * and checked at t+20000 shows it, checked at t+10000 does nothing. Subclasses opt out through
	 * isTimeoutCheckEnabled.
	 */
	public void showSplashIfStale() {
		if (!isTimeoutCheckEnabled())
			return;
		if (System.currentTimeMillis() - ErrorDialogFragment.networkLostTime >= 15000L) {
			showFragment(3, null);
		}
	}

	/**
	 * To be used by subclasses where network is mandatory
	 */
	protected boolean checkNetworkAvailable() {
		return checkNetworkOrShow(2, null);
	}

	protected void onReturnedToForeground() {}
	
	private void activateFacebookApp(){
		if(BuildUtils.isReleaseBuild(this)){
			AppEventsLogger.activateApp(this);
		}
	}


	/**
	 * To be used by subclasses where network is mandatory
	 */
	protected boolean checkNetworkOrShow(int type, Bundle data) {
		// Without a network it shows the requested dialog and returns false so the caller can stop
		// its work.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showFragment(type, data);
			return false;
		}
		return true;

	}

	/**
	 * Runs on every onPostResume and builds a new controller each time. The static
	 * prestitialEnabled flag limits init() to the first call in the process, and SplashScreen and
	 * InAppBrowser get no controller.
	 */
	private void initTracker() {
		if (this instanceof SplashScreen || this instanceof InAppBrowser) {
			return;
		}
		analyticsTracker = new PrestitialController(this);
		if (!PrestitialController.prestitialEnabled) {
			analyticsTracker.init();
			PrestitialController.prestitialEnabled = true;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After the cutoff, stateTracker and sessionManager stay null; the other callbacks return
		// early on the same check before using them.
		if (!MegaApplication.isBeforeCutoffDate())
			return;

		stateTracker = new AdConfigController(this);
		sessionManager = new HockeyManager(this);
		sessionManager.checkForUpdates();
	}

	@Override
	protected void onDestroy() {
		// The content listener runs before super.onDestroy, while the activity is still intact.
		if (MegaApplication.isBeforeCutoffDate() && destrLis != null) {
			destrLis.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (MegaApplication.isBeforeCutoffDate()) {
			EventBus.getDefault().unregister(this);
			resumed = false;
			// The null check skips unregistering when onResume never registered a receiver;
			// nulling the field lets the next onResume register afresh.
			if (networkReceiver != null) {
				unregisterReceiver(networkReceiver);
				networkReceiver = null;
			}
		}
		super.onPause();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		if (!MegaApplication.isBeforeCutoffDate())
			return;
		// Replays a dialog queued while paused, using the same remove-then-add sequence as
		// showFragment.
		if (pendingFragment != null) {
			FragmentManager fm = getSupportFragmentManager();
			Fragment f = fm.findFragmentByTag(pendingFragment.tag);
			if (f != null && f.isAdded()) {
				FragmentHelper.removeFragmentByTag(this,
						pendingFragment.tag);
				FragmentHelper
						.executePendingActivityTransactions(this);
			}
			FragmentHelper.addFragment(this, pendingFragment.fragment,
					pendingFragment.tag, pendingFragment.containerId);
			pendingFragment = null;
		}
		resumed = true;
		initTracker();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// After the cutoff, every other activity hands over to SplashScreen with CLEAR_TOP and
		// finishes itself, while SplashScreen stays to show its farewell layout.
		if (!MegaApplication.isBeforeCutoffDate()) {
			if(!(this instanceof SplashScreen)){
				startActivity(new Intent(this, SplashScreen.class).setFlags(
					    Intent.FLAG_ACTIVITY_CLEAR_TOP));
				finish();
			}
			return;
		}	

		// A failing registration is logged instead of aborting the resume.
		try {
			EventBus.getDefault().register(this);
		} catch (de.greenrobot.event.EventBusException e) {
			DebugingUtils.e(
					this.getClass().getSimpleName(),
					e.getMessage(), e);
		}
		stateTracker.refreshIfStale();
		
		activateFacebookApp();
		

		// At most one receiver is registered per resume, because onPause clears the field.
		if (networkReceiver == null) {
			networkReceiver = new NetworkChangeReceiver(this);
			registerReceiver(networkReceiver,
					NetworkChangeReceiver.getIntentFilter());
		}
		sessionManager.checkForCrashes();
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (!MegaApplication.isBeforeCutoffDate())
			return;
		// The tracker only exists after the first onPostResume, so the first start skips this.
		if (analyticsTracker != null)
			resumeTracker();

		if (AgofTracker.shouldUseAgof(this)) {
			de.infonline.lib.d.sz();
		}
		LegacyTrackingHelper.onStart(this);

		// Every start after the first one counts as returning to the foreground.
		if (!firstStartDone) {
			firstStartDone = true;
		} else {
			onReturnedToForeground();
		}
	}

	@Override
	protected void onStop() {
		if (MegaApplication.isBeforeCutoffDate()) {
			if (AgofTracker.shouldUseAgof(this)) {
				de.infonline.lib.d.onActivityStop();
			}
			LegacyTrackingHelper.onStop(this);
		}
		super.onStop();
	}

	/**
	 * Subclasses return false to skip showSplashIfStale.
	 */
	protected boolean isTimeoutCheckEnabled() {
		return true;
	}

	private void resumeTracker() {
		if (analyticsTracker != null) {
			analyticsTracker.onResumeFromBackground();
		}
	}
	
	/**
	 * Fragment, tag and container id kept for onPostResume; showFragment uses containerId -1 for
	 * no container.
	 */
	public static class PendingFragment {
		public String tag;
		public int containerId;
		public Fragment fragment;

	}
}
