/*
 * Base for content screens; before doing anything it checks that the app is ready (consent given)
 * and otherwise restarts at SplashScreen. Results from other activities are not acted on in
 * onActivityResult. They are stored in fields and handled in onPostResume, once fragments can
 * safely change: request 9874 goes to the billing client, request 1000 with RESULT_OK posts the
 * user's status, and request 368 with result 98765 becomes an EPG reminder update for the current
 * fragment. Result 12543 is passed up the stack and finishes each activity. Channel requests, from
 * events or openChannel, turn into a live-stream MenuItem that is posted on the EventBus or
 * deferred.
 */
package de.renmezo.seventv.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import de.greenrobot.event.EventBus;
import de.obvovan.myvideo.R;
import de.renmezo.seventv.billing.SubscriptionPurchaseManager;
import de.renmezo.seventv.core.ActionBarController;
import de.renmezo.seventv.core.ChannelManager;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.core.links.LinkRouter;
import de.renmezo.seventv.epg.EpgFragment;
import de.renmezo.seventv.events.EpgEvents;
import de.renmezo.seventv.events.PositionEvents;
import de.renmezo.seventv.events.ScreenStateEvents;
import de.renmezo.seventv.models.MenuItem;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.epg.EPGItem;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.actionbar.ActionBarFragment;
import de.renmezo.seventv.screens.composers.AdapterFactory;
import de.renmezo.seventv.user.UserManager;
import de.renmezo.seventv.user.oauth.LoginLauncher;
import de.renmezo.seventv.views.ScrollListener;

import java.util.List;

public abstract class MegaContentActivity extends MegaBaseActivity implements ScrollListener {

	/**
	 * Only filled for request 9874, and consumed in onPostResume.
	 */
	private MegaContentActivity.PendingResult pendingResult;
	private SubscriptionPurchaseManager billingClient;
 
	protected ActionBarController navigationController;
	/**
	 * When true, handleChannelIntent keeps the item in pendingMenuItem instead of posting it.
	 */
	protected boolean deferMenuItem = false;
	protected MenuItem pendingMenuItem;
	private boolean userUpdatePending = false;
	private EPGItem.EPGUpdateItem pendingEpgUpdate;
	/**
	 * Set when onCreate redirected to SplashScreen; billingClient and navigationController are
	 * then left null.
	 */
	protected boolean startupAborted = false;
	
	public String getDefaultChannel(){
		return ChannelManager.getInstance(this).getSavedChannelName();
	}
	
	public void onChannelChanged(String name){
		
	}

	public ActionBarController getNavigationController() {
		return navigationController;
	}

	/**
	 * Built lazily, since onCreate skips it when startup was aborted and onDestroy nulls it.
	 */
	public SubscriptionPurchaseManager getBillingClient() {
		if (billingClient == null) {
			billingClient = new SubscriptionPurchaseManager(this);
		}
		return billingClient;
	}

	/**
	 * The background colour of the EPG program that is running now.
	 */
	public int getNowStateStyle() {
		return getResources().getColor(R.color.grey_blue_dark);
	}

	public void onBackstackChanged() {

	}

	/**
	 * findCurrentFragment returns null here, so this is false unless a subclass overrides that
	 * hook.
	 */
	public boolean isContentVisible() {
		Fragment f = findCurrentFragment(getSupportFragmentManager());
		return (f != null && !f.isHidden());
	}

	/**
	 * Snapshot of an activity result kept until onPostResume.
	 */
	public class PendingResult {
		Intent resultData;
		int requestCode;
		int resultCode;
	}

	/**
	 * Set through MegaBaseActivity.setContentListener and called from its onDestroy before
	 * super.onDestroy.
	 */
	public interface DestroyListener {
		void onDestroy();
	}

	public void onEvent(EpgEvents.ChannelIdentifierEvent e) {
		openChannel(e.getChannelIdentifier());
	}

	public void onEvent(PositionEvents.PositionResetEvent e) {
		LoginLauncher.startLoginActivity(this);
	}

	@Override
	public void onScrollChanged(int l, int t, int ol, int ot) {
		if (isContentVisible()) {
			Fragment f = findCurrentFragment(getSupportFragmentManager());
			if(f != null){
				((EpgFragment) f).updateScrollOffset(l, t, ol, ot);
			}
		}
	}

	/**
	 * Wraps the identifier in a "channel" extra so that it takes the same path as an incoming
	 * intent.
	 */
	public void openChannel(String identifier) {
		Intent i = new Intent();
		i.putExtra("channel", identifier);
		handleChannelIntent(i);
	}

	/**
	 * Does nothing when no fragment is registered under ActionBarFragment.TAG.
	 */
	public void setActionBarAlpha(float alpha) {
		FragmentManager fm = getSupportFragmentManager();
		ActionBarFragment actionBarFragment = (ActionBarFragment) fm
				.findFragmentByTag(ActionBarFragment.TAG);
		if (actionBarFragment != null) {
			actionBarFragment.setBackgroundAlpha(alpha);
		}
	}

	/**
	 * Hook for subclasses; the null returned here disables scroll forwarding, EPG updates and
	 * isContentVisible.
	 */
	protected Fragment findCurrentFragment(FragmentManager fm) {
		return null;
	}

	protected BaseScreenModelFragment buildScreenFragment(Screen screenItem,
			String link) {
		// The link is set before composing, so the composed fragment is built with it.
		screenItem.setScreenLink(link);
		return AdapterFactory.getInstance(this).composeScreen(screenItem);
	}

	/**
	 * NEW_TASK with CLEAR_TASK replaces the whole task with SplashScreen. Result 12543 also makes
	 * any caller waiting on this activity finish, through onActivityResult.
	 */
	protected void restartToSplash() {
		Intent restartIntent = new Intent(this, SplashScreen.class);
		restartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		restartIntent
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(restartIntent, 0);
		setResult(12543);
		finish();
	}

	protected boolean isForThisActivity(ScreenStateEvents.ScreenStatusEvent e) {
		// Matches when the event's retry count equals this instance's hashCode, so an event is
		// handled only by the activity whose hash it carries.
		return e.getRetryCount() == hashCode();
	}

	protected boolean isAppReady() {
		return ((MegaApplication) getApplication()).isConsentGiven();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Billing results are stored now and handed to the billing client in onPostResume.
		if (requestCode == 9874) {
			storePendingResult(requestCode, resultCode, data);

		} else {
			super.onActivityResult(requestCode, resultCode, data);
			// Chains the shutdown: each activity that gets 12543 sets the same result and
			// finishes, emptying the stack one level at a time.
			if (resultCode == 12543) {
				setResult(12543);
				finish();
			}
			if (requestCode == 1000
					&& resultCode == Activity.RESULT_OK) {
				userUpdatePending = true;
			}
			// Only a 98765 result with data carries an EPG item; without data nothing is recorded.
			if (requestCode == 368
					&& resultCode == 98765
					&& data != null) {
				readEpgUpdate(data);

			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// startupAborted lets subclasses skip their own setup after the redirect.
		if (!isAppReady()) {
			restartToSplash();
			startupAborted = true;
		}else{
			billingClient = new SubscriptionPurchaseManager(this);
			navigationController = new ActionBarController(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy, so the destroy listener has already been called.
		if (billingClient != null) {
			billingClient.disconnect();
			billingClient = null;
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// The stored Intent is copied, or an empty Intent is used when none came back, so the
		// billing client always gets an Intent. The client is rebuilt if it is null.
		if (pendingResult != null
				&& pendingResult.requestCode == 9874) {
			Intent result = pendingResult.resultData != null ? new Intent(
					pendingResult.resultData) : new Intent();
			if (billingClient == null) {
				billingClient = new SubscriptionPurchaseManager(this);
			}
			billingClient.onActivityResult(pendingResult.requestCode,
					pendingResult.resultCode, result);
			pendingResult = null;
		}
		// Posts the user's current status once, after a successful request-1000 result.
		if (userUpdatePending) {
			PositionEvents.PositionChangeEvent event = new PositionEvents.PositionChangeEvent(
					UserManager.getInstance().getStatus());
			EventBus.getDefault().post(event);
			userUpdatePending = false;
		}
		if (pendingEpgUpdate != null) {
			dispatchEpgUpdate(pendingEpgUpdate);
			pendingEpgUpdate = null;
		}
	}

	/**
	 * Looks up the channel named in the "channel" extra and takes the first menu item whose screen
	 * link equals the live link. For example, items [home, live] give a new item with the live
	 * item's title, the channel name as link type and the live link. With no match, nothing is
	 * posted.
	 */
	protected void handleChannelIntent(Intent i) {
		MenuItem item = null;
		String channelName = i.getStringExtra("channel");
		List<MenuItem> items = ChannelManager.getInstance(this).findChannelByName(
				channelName).getMenuItems();
		// TOD0: Results might not exist
		for (MenuItem li : items) {
			if (LinkRouter.getLiveLink().equals(li.getScreenLink())) {
				item = new MenuItem();
				item.setTitle(li.getTitle());
				item.setLinkType(channelName);
				item.setScreenLink(LinkRouter.getLiveLink());
				break;
			}
		};
		if (item != null) {
			// The item is deferred or posted, not both.
			if (deferMenuItem) {
				pendingMenuItem = item;
			} else {
				EventBus.getDefault().post(item);
			}

		}
	}

	/**
	 * A missing keyhasReminder extra counts as false.
	 */
	private void readEpgUpdate(Intent data) {
		pendingEpgUpdate = new EPGItem.EPGUpdateItem();
		pendingEpgUpdate.item = (EPGItem) data.getParcelableExtra("epgItem");
		pendingEpgUpdate.hasReminder = data.getBooleanExtra(
				"keyhasReminder", false);
		pendingEpgUpdate.channelIdentifier = data
				.getStringExtra("keyItemChannel");
	}

	/**
	 * Overwrites any earlier stored result, so only the latest 9874 result reaches the billing
	 * client.
	 */
	private void storePendingResult(int requestCode, int resultCode, Intent data) {
		PendingResult pr = new PendingResult();
		pr.resultData = data;
		pr.requestCode = requestCode;
		pr.resultCode = resultCode;
		pendingResult = pr;
	}

	private void dispatchEpgUpdate(EPGItem.EPGUpdateItem pendingUpdate) {
		// Nothing happens when there is no current fragment.
		EpgFragment epgFragment = (EpgFragment) findCurrentFragment(getSupportFragmentManager());
		if (epgFragment != null) {
			epgFragment.updateReminderIcon(pendingEpgUpdate);
		}
	}
}
