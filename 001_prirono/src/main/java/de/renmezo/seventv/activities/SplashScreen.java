/*
 * Startup activity that loads the app's data before opening MainActivity, or shows a farewell page
 * once MegaApplication.isBeforeCutoffDate() is false. The load is a chain of callbacks. startApp
 * picks the ad type and fetches the mega JSON. Its handler publishes the menu bar and
 * configuration, then fetches the channel definitions. On success these are merged into the menu
 * bar, EPG channels are reloaded, and loadStartupData fetches the home screen. The home-screen
 * callback opens MainActivity with the menu bar and home screen as extras and finishes. An
 * unusable response or an empty channel URL shows dialog type 7; no network shows type 2 and stops
 * the chain.
 */
package de.renmezo.seventv.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.greenrobot.event.EventBus;
import de.obvovan.myvideo.R;
import de.renmezo.seventv.core.CachingDataFetcher;
import de.renmezo.seventv.core.ChannelManager;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.epg.EpgCache;
import de.renmezo.seventv.events.ConfigurationEvent;
import de.renmezo.seventv.events.FlagEvents;
import de.renmezo.seventv.events.PlaybackEvents;
import de.renmezo.seventv.menu.MenuRepository;
import de.renmezo.seventv.models.Configuration;
import de.renmezo.seventv.models.ErrorScreen;
import de.renmezo.seventv.models.FullChannelDefinition;
import de.renmezo.seventv.models.FullChannelDefinition.FullChannelDefinitionWrapper;
import de.renmezo.seventv.models.MenuBar;
import de.renmezo.seventv.models.MenuBar.MegaJson;
import de.renmezo.seventv.models.MenuItem;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.Screen.ScreenWrapper;
import de.renmezo.seventv.models.landings.LandingPageHelper;
import de.renmezo.seventv.tracking.AgofTracker;
import de.renmezo.seventv.tracking.LegacyTrackingUtils;
import de.renmezo.seventv.ui.DisplayUtils;
import de.renmezo.seventv.ui.FragmentHelper;

import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

public class SplashScreen extends MegaBaseActivity {

	/**
	 * Filled by onChannelDefinitionFetched and handed to MainActivity in openMainActivity.
	 */
	private MenuBar menuBar;
	private Screen homeScreen;
	private MenuItem homeItem;
	/**
	 * Set once a mega JSON fetch starts and not cleared in this class, so each instance fetches it
	 * at most once.
	 */
	private boolean loading = false;

	/**
	 * A null configuration posts no event and fetches no landings.
	 */
	public void handleConfiguration(Configuration config) {
		if (config != null) {
			ConfigurationEvent igitelEvent = new ConfigurationEvent(config);
			EventBus.getDefault().post(igitelEvent);
			openLandings(config.getLandingsLink());
		}

	}

	/**
	 * Flushes pending fragment transactions and reruns startApp. The mega JSON is only fetched
	 * again if no earlier fetch got past the network check, since loading blocks repeats.
	 */
	public void onEvent(FlagEvents.TrialDisabledEvent e) {
	
		MegaApplication application = (MegaApplication) getApplication();
		FragmentHelper
				.executePendingActivityTransactions(this);
		
		startApp(application);
	}

	public void onEvent(FlagEvents.TrialEnabledEvent e) {
		finish();
	}

	public void onEvent(PlaybackEvents.PlaybackSeekEvent e) {
		finish();
	}

	/**
	 * Fetches the channel definitions for the menu bar.
	 */
	protected void fetchChannelDefinition(final MegaJson megaJson) {
		// The network check comes before the URL check, so without a network the type 2 dialog is
		// shown and the URL is ignored.
		Configuration config = megaJson.getConfiguration();
		final String url = MenuRepository.getInstance(this)
				.buildUrl(config);
		MegaApplication application = getMegaApplication();
		if (checkNetworkAvailable()) {
			if (TextUtils.isEmpty(url)) {
				showFragment(7, null);
				return;
			}
			// Consent is marked as given before the fetch, which isAppReady in MegaContentActivity
			// relies on.
			application.setConsentGiven(true);
			final Class<FullChannelDefinitionWrapper> clz = FullChannelDefinition.FullChannelDefinitionWrapper.class;
			application.getDataFetcher().fetchData(url, new FetchListener() {
						@Override
						public void onFetchDataFinished(
								CommunicationEvent cEvent) {
							if (CommunicationEvent.isUsable(cEvent)) {
								onChannelDefinitionFetched(megaJson,
										cEvent);
							} else {
								showFragment(
										7,
										null);
							}

						}
					}, clz);

		}

	}

	/**
	 * The feature-config fetch does not gate anything; opening MainActivity depends only on the
	 * home-screen fetch.
	 */
	protected void loadStartupData() {
		if (AgofTracker.shouldUseAgof(this)) {
			fetchFeatureConfig();
		}
		fetchHomeScreen();
	}

	protected void handleConfigEvent(CommunicationEvent communicationEvent) {
		AgofTracker.shouldReport(communicationEvent);
	}

	/**
	 * A missing wrapper or definition is only logged, with no dialog, and the splash stays up.
	 */
	protected void onChannelDefinitionFetched(MegaJson megaJson,
			CommunicationEvent cEvent) {
		FullChannelDefinitionWrapper w = (FullChannelDefinitionWrapper) cEvent
				.getResult();
		if (w != null && w.getFullChannelDefinition() != null) {
			menuBar = mergeMenuBar(megaJson, w);
			EpgCache.getInstance(
					getMegaApplication()).reloadChannels();
			loadStartupData();
		} else {
			DebugingUtils.d(this,
					"No ChannelDefinitions can not load app");

		}
	}

	/**
	 * The menu bar is published here unmerged, and mergeMenuBar publishes it again once the
	 * channel info is in.
	 */
	protected void handleMegaJsonEvent(CommunicationEvent event) {
		if (!CommunicationEvent.isUsable(event)) {
			showFragment(7,
					null);
			DebugingUtils.d(this,
					"MegaJson not usable " + event.getStatus());
		} else {
			MegaJson megaJson = (MegaJson) event.getResult();
			MenuBar mb =megaJson.getMenuBar(); 
			MenuRepository.getInstance(this)
					.postMenuBar(mb);
			Configuration config = megaJson
					.getConfiguration();
			handleConfiguration(config);
			fetchChannelDefinition(megaJson);
		}
	}

	/**
	 * A deep link with the app's scheme sets the ad type from its URI; any other start uses ad
	 * type 0.
	 */
	protected void startApp(MegaApplication application) {
		if (isShowroomIntent(getIntent())) {
			applyShowroomRoute(application );
			DebugingUtils.d(this, "Using Showroom");
		} else {
			application.getAppStateHandler().setAdType(
					0);
		}	
		fetchMegaJson();
	}

	/**
	 * MergeMenuBar into one Object
	 */
	protected MenuBar mergeMenuBar(MegaJson megaJson,
			FullChannelDefinitionWrapper w) {
		// Changes the MegaJson's own menu bar in place, so the merged bar and
		// megaJson.getMenuBar() are the same object.
		MenuBar menuBar = megaJson.getMenuBar();
		menuBar.mergeWithChannelInfos(w
				.getFullChannelDefinition());
		MenuRepository.getInstance(this).postMenuBar(
				menuBar);
		return menuBar;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After the cutoff, the farewell layout is shown and no data is loaded.
		if (!MegaApplication.isBeforeCutoffDate()) {
		    setContentView(R.layout.act_splash_bye);
			TextView tv = (TextView) findViewById(R.id.farewellMessage);
			tv.setText(Html.fromHtml(getString(R.string.farewellMessage)), TextView.BufferType.SPANNABLE);
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			
			View button = findViewById(R.id.farewellButton);
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the URL from the string resources in an external viewer.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW)
		            .setData(Uri.parse(getString(R.string.myvideo_url)));
				    startActivity(browserIntent);
				}
			});

			View imprint = findViewById(R.id.imprint);

			imprint.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
			
					// The imprint text is read as HTML and shown in a dialog with a single OK
					// button.
					new AlertDialog.Builder(SplashScreen.this)
				    .setTitle(getString(R.string.imprint_title))
				    .setMessage(Html.fromHtml(getString(R.string.imprint)))
				    .setPositiveButton(android.R.string.ok, null)
				    .show();
				}

				
			});
		} else {
			MegaApplication application = (MegaApplication) getApplication();
			// The session flag is set before the layout and startApp.
			application.setSessionFlag(true);
			setContentView(R.layout.act_splash);
			startApp(application);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (!MegaApplication.isBeforeCutoffDate())
			return;
		LegacyTrackingUtils.trackContext(this);
	}

	@Override
	protected boolean isTimeoutCheckEnabled() {

		// The splash takes no part in the 15-second stale-network check.
		return false;
	}

	protected void applyShowroomRoute(MegaApplication a) {
		// The ad type detected from the deep-link URI is stored with that URI.
		int statusCode = a.getAppStateHandler().detectAdType(
				getIntent().getData());
		a.getAppStateHandler().setAdUri(
				getIntent().getData());
		a.getAppStateHandler().setAdType(statusCode);
	}

	private boolean isShowroomIntent(Intent i) {
		// An intent without data can't be a showroom link.
		if (i == null || i.getData() == null) {
			return false;
		}
		Uri uri = i.getData();
		MegaApplication a = (MegaApplication) getApplication();
		return a.getAppStateHandler().hasAppScheme(uri);
	}

	private void fetchFeatureConfig() {
		AgofTracker.addFetchListener(this, new FetchListener() {

			@Override
			public void onFetchDataFinished(CommunicationEvent communicationEvent) {
				handleConfigEvent(communicationEvent);
			}
		});
	}

	/**
	 * Resolves the "home" menu item. If it is missing, only an error is logged and MainActivity is
	 * not opened from here.
	 */
	private void fetchHomeScreen() {
		ChannelManager manager = ChannelManager.getInstance(this);
		String linkType = "home";
		homeItem = manager.findMenuItemByLinkType(linkType);
		if(homeItem == null){
			DebugingUtils.e(this, "HomeItem is null");
			return;
		}

		String url = DisplayUtils.getInstance(this).replaceUrlPlaceholder(
				homeItem.getScreenLink());
		MegaApplication application = getMegaApplication();
		CachingDataFetcher df = (CachingDataFetcher) application.getDataFetcher();
		final Class<ScreenWrapper> screenWrapClass = Screen.ScreenWrapper.class;
		// Without a network the type 2 dialog is shown and no fetch starts.
		if (checkNetworkAvailable()) {
			df.fetchWithCacheOption(url, new FetchListener() {

				@Override
				public void onFetchDataFinished(CommunicationEvent resultCode) {
					boolean y = CommunicationEvent.isUsable(resultCode, screenWrapClass);
					// An unusable response or null wrapper becomes an ErrorScreen, so MainActivity
					// is still opened.
					if (!y) {
						homeScreen = new ErrorScreen();
						DebugingUtils.d(this, "HomeScreen not usable " + resultCode.getStatus());
					} else {
						ScreenWrapper wrapper = (ScreenWrapper) resultCode.getResult();
						if (wrapper == null) {
							homeScreen = new ErrorScreen();
						} else {
							homeScreen = wrapper.getScreen();
						}
					}
					// The item's original link is stored, not the URL with placeholders replaced.
					homeScreen.setScreenLink(homeItem.getScreenLink());
					openMainActivity();
				}
			}, screenWrapClass, true);
		}

	}

	private void openLandings(String landingsLink) {
		// Stored in a static field that fetchLandings, called next, is handed no URL for.
		LandingPageHelper.landingsUrl = getString(R.string.static_base_url)
				+ landingsLink;
		LandingPageHelper.getInstance().fetchLandings(getMegaApplication());
	}

	private void fetchMegaJson() {
		if (loading) {
			DebugingUtils.e(this,
					"Already loading do not fetch mega");
			return;
		}
		MegaApplication app = (MegaApplication) getApplication();
		if (!checkNetworkAvailable()) {
			DebugingUtils.d(
					this, "No Network at app start");
			return;
		}
		// The flag is set only after the network check, so a start without a network can be
		// retried.
		loading = true;
		app.setConsentGiven(true);
		CachingDataFetcher df = (CachingDataFetcher) app
				.getDataFetcher();
		String url=MenuRepository.getInstance(this).getMegaJsonUrl();

		df.fetchWithCacheOption(url, new FetchListener() {

			@Override
			public void onFetchDataFinished(CommunicationEvent resultCode) {
				handleMegaJsonEvent(resultCode);
			}
		}, MegaJson.class, true);
	}

	/**
	 * The startup intent's extras are copied in after the menu bar and home screen, so an incoming
	 * extra with the same key would replace them. The isFinishing check stops a second
	 * MainActivity when the splash was already finished, for example by a TrialEnabledEvent.
	 */
	private void openMainActivity() {
		Intent i = new Intent(SplashScreen.this, MainActivity.class);
		i.putExtra(MenuBar.KEY, menuBar);
		i.putExtra("key for pre-loaded home screen", homeScreen);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			i.putExtras(extras);
		}
		if (!isFinishing()) {
			startActivity(i);
			finish();
		}

	}

}
