/*
 * Runs a text search and shows its results as child fragments, along with a no-results panel, a
 * loading view and an opening animation. A search action in the field builds a URL from the
 * configured API version and the encoded query, fetches a Screen asynchronously, and
 * handleSearchResult turns each returned object into a child fragment through AdapterFactory. Tags
 * of added children are kept in addedTags and the instance state, so children still present after
 * rotation can be removed before the next search. The fragment registers on EventBus between
 * onCreate and onDestroy; a PlaybackPauseEvent repeats the last query when no load is running.
 * Keyboard visibility is tracked in keyboardHidden, which showKeyboard checks.
 */
package de.renmezo.seventv.search;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.androidstdlib.utils.NetworkUtils;

import de.greenrobot.event.EventBus;
import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.activities.MegaBaseActivity;
import de.renmezo.seventv.core.AppComponent;
import de.renmezo.seventv.core.IconManager;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.events.PlaybackEvents.PlaybackPauseEvent;
import de.renmezo.seventv.models.Configuration;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.models.landings.LandingPageHelper;
import de.renmezo.seventv.models.landings.Landingpages;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.ScreenContentFragment;
import de.renmezo.seventv.screens.b.BaseScreenFragment;
import de.renmezo.seventv.screens.composers.AdapterFactory;
import de.renmezo.seventv.tracking.LegacyTrackingUtils;
import de.renmezo.seventv.tracking.ScreenTracking;
import de.renmezo.seventv.tracking.TrackingPaths;
import de.renmezo.seventv.ui.AnimatorEndListener;
import de.renmezo.seventv.ui.DisplayUtils;
import de.renmezo.seventv.ui.FragmentHelper;
import de.renmezo.seventv.ui.ToastHelper;
import de.renmezo.seventv.views.MegaEditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.selsavik.android.lib.datadownloading.DataFetcher;
import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

public class SearchFragment extends ScreenContentFragment {

    private static final String KEY_ADDED_TAG = "key_added_screenobject_tags";
    private static final String KEY_HIDE_KEYBOARD = "KEY_HIDE_KEYBOARD";

    /**
     * Tags of the child fragments added for the last results, saved across rotation so
     * clearSearchFragments can still remove them.
     */
    private ArrayList<String> addedTags = new ArrayList<>();
    private MegaEditText searchEditText;
    /**
     * Set by showLoading and cleared by hideLoading, and only when a view is present;
     * shouldRetrySearch checks it to avoid starting a second fetch.
     */
    private boolean loading = false;
    /**
     * The last submitted query; empty until a search runs, which keeps retries and the result
     * title from applying.
     */
    private String query = "";
    /**
     * While true, showKeyboard does nothing; searching or hiding sets it, and tapping the field
     * clears it.
     */
    private boolean keyboardHidden = false;
    /**
     * Recorded in onPause and saved inverted under KEY_HIDE_KEYBOARD, which restoreState reads
     * back into keyboardHidden.
     */
    private boolean keyboardShown=true;
    protected Landingpages landings;

    public static BaseScreenModelFragment newInstance(Screen screen) {
        SearchFragment searchFragment = new SearchFragment();
        putScreenArguments(searchFragment, screen);
        return searchFragment;
    }

    @Override
    public String getScreenTitle() {
        // A non-empty query gives the search-result path for that query; otherwise the plain
        // search path is used.
        return !TextUtils.isEmpty(query) ? TrackingPaths.getSearchResultPath(getActivity(), query) : TrackingPaths.getSearchPath(getActivity());
    }

    @Override
    public String getFragmentTag() {
        return "mega://search";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The keyboard state is read before hideKeyboard closes it, so the saved state reflects
        // what the user saw.
        keyboardShown=searchEditText.isSoftKeyboardShown();
        hideKeyboard();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(KEY_ADDED_TAG, addedTags);
        outState.putBoolean(KEY_HIDE_KEYBOARD, !keyboardShown);
    }


    /**
     * Restores the tags and keyboard flag only when the bundle holds the tags key; otherwise the
     * current values stay.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ADDED_TAG)) {
            addedTags = savedInstanceState.getStringArrayList(KEY_ADDED_TAG);
            keyboardHidden = savedInstanceState.getBoolean(KEY_HIDE_KEYBOARD, false);
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final MegaActivity activity = (MegaActivity) getActivity();
        if (activity != null && !activity.isFinishing() && view != null) {
            // State is restored before any view setup, so the keyboard flag is already known when
            // the open animation ends and calls showKeyboard.
            restoreState(savedInstanceState);

            searchEditText = (MegaEditText) view.findViewById(R.id.edt_search);
            hideNoResults(view);
            hideLoading(view);
            setupSearchListeners(view, activity, searchEditText);
            animateSearchOpen(view, activity, searchEditText);
            trackSearchOpened();
            // Landing texts load asynchronously; on success they fill the no-results panel and are
            // cached in landings for showNoResults.
            LandingPageHelper.getInstance().getLandings(activity.getMegaApplication(), new LandingPageHelper.OnLoadingFinished() {
                @Override
                public void onSuccess(Landingpages landingPages) {
                    landings = landingPages;
                    showNoResultsLanding(view, landings);
                }

                @Override
                public void onFailure() {

                }
            });
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Nothing to do here. Just to avoid falling through.
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the keyboard only if keyboardHidden is false.
        showKeyboard();
        trackScreen();
    }


    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected int getContentContainerId() {
        return R.id.content;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.frg_search;
    }

    @Override
    protected boolean isTitleShown() {
        return false;
    }


    protected void trackSearchResults() {
        LegacyTrackingUtils.trackFragmentName(getActivity(), this,  query);
        trackScreen();
    }

    protected void trackSearchOpened() {
        LegacyTrackingUtils.trackFragment(getActivity(),  this);
    }

    /**
     * Set the query String in the search url
     */
    private String buildSearchUrl(MegaActivity activity, CharSequence query) {
        String searchUrl = activity.getString(R.string.url_search_query);
        String apiVersion = getApiVersion(activity);


        try {
            // The URL resource takes the API version and then the query, which is URL-encoded so
            // that, for example, "a b" becomes "a+b". The result then has its display placeholder
            // replaced.
            final String format = String.format(searchUrl, apiVersion, URLEncoder.encode(query.toString(), "UTF-8"));
            searchUrl = DisplayUtils.getInstance(activity).replaceUrlPlaceholder(format);
            return searchUrl;
        } catch (UnsupportedEncodingException e) {
            DebugingUtils.e(this.getClass().getSimpleName(), "Encoding error");
            // A null URL makes performSearch show the no-results panel instead of fetching.
            return null;
        }

    }

    /**
     * Get the api version from configuration.
     *
     * @return a valid api version from configuration. Otherwise empty string.
     */
    private String getApiVersion(MegaActivity activity) {
        final Configuration configuration = AppComponent.getInstance().getConfiguration();

        // Falls back to an empty version string when no configuration is loaded yet.
        return configuration != null ? configuration.getContentApiVersion() : "";
    }

    private void performSearch(final View view, final MegaActivity activity, CharSequence query) {
        // Earlier results are removed first, so the new children do not pile up on the old ones.
        clearSearchFragments(view);
        // Set before the fetch so onResume does not reopen the keyboard over the results.
        keyboardHidden = true;
        // Stored so a later PlaybackPauseEvent can repeat the same search.
        this.query = query.toString();

        final String searchUrl = buildSearchUrl(activity, query);
        if (TextUtils.isEmpty(searchUrl)) {
            showNoResults(view, false);
        } else {
            hideNoResults(view);
            showLoading(view);
            MegaApplication application = (MegaApplication) activity.getApplication();
            DataFetcher dataFetcher = application.getDataFetcher();
            // The response is parsed as Screen.ScreenWrapper, which handleSearchResult casts back
            // to read the Screen.
            DownloadParameters downloadParameters = DownloadParameters.createDownloadParams(dataFetcher, searchUrl, new FetchListener() {
                @Override
                public void onFetchDataFinished(CommunicationEvent communicationEvent) {
                    // Results arriving after the activity is finishing or paused are dropped.
                    // The loading state is cleared, so shouldRetrySearch can repeat the search.
                    if (activity == null || activity.isFinishing() || ((activity instanceof MegaBaseActivity) && !activity.isResumed())) {
                        hideLoading(view);
                        return;
                    }
                    handleSearchResult(view, activity, communicationEvent);
                }
            }, Screen.ScreenWrapper.class, 0L);
            dataFetcher.fetchData(downloadParameters);
        }
    }

    private void handleSearchResult(View view, MegaActivity activity, CommunicationEvent communicationEvent) {
        // The loading view is hidden on every outcome before the result is checked.
        hideLoading(view);
        if (!CommunicationEvent.isUsable(communicationEvent)) {
            // The isNetworkUnavailable result is the error flag; when the device is offline it
            // also shows the network popup first.
            showNoResults(view, isNetworkUnavailable(activity));
            return;
        }
        Screen screen = ((Screen.ScreenWrapper) communicationEvent.getResult()).getScreen();
        if (screen == null) {
            // A usable response without a screen is shown with the fetch-error message.
            showNoResults(view, true);
            return;
        }
        List<ScreenObject> screenObjects = screen.getScreenObjects();
        if (screenObjects == null || screenObjects.isEmpty()) {
            showNoResults(view, false);
        } else {
            boolean hasEpisodes = false;

            AdapterFactory adapterFactory = AdapterFactory.getInstance(activity);

            for (ScreenObject screenObject : screenObjects) {
                // hasEpisodes turns true once any result has a non-empty list of its own objects;
                // the loop still composes every result.
                if (!hasEpisodes && (screenObject.getScreenObjects() != null && !screenObject.getScreenObjects().isEmpty())) {
                    hasEpisodes = true;
                }
                BaseScreenFragment baseScreenFragment = ((BaseScreenFragment) adapterFactory.composeObject(screenObject, screen, false));
                if (baseScreenFragment != null) {
                    // Objects the factory cannot turn into a fragment are skipped.
                    screenObjectViews.add(baseScreenFragment);
                }
            }
            trackSearchResults();
            // Content is shown only when some result has nested objects; otherwise the no-results
            // panel appears, while the composed fragments stay in screenObjectViews until the next
            // clear.
            if (hasEpisodes) {
                setupContent();
                // Tags are saved after setupContent, so the list matches the children that were
                // just shown.
                saveFragmentTags();
            } else {
                ToastHelper.showDebugToast(activity, "no results");
                showNoResults(view, false);
            }
        }
    }

    protected boolean isNetworkUnavailable(MegaActivity activity) {
        // Check if there's an active connection, if not show network the popup
        if (NetworkUtils.isOffline(activity)) {
            // Shows the activity's fragment 17 when the device is offline.
            activity.showFragment(17, null);
            return false;
        }
        return true;
    }

    /**
     * Needed for clearing child fragments after rotation
     */
    private void saveFragmentTags() {
        for (BaseScreenModelFragment baseScreenFragment : screenObjectViews) {
            // Appends to the list; clearSearchFragments empties it before each new search, so it
            // holds only the latest results.
            addedTags.add(baseScreenFragment.getFragmentTag());
        }

    }

    private void hideNoResults(View view) {
        if (view != null) {
            view.findViewById(R.id.group_no_results).setVisibility(View.GONE);
        }
    }

    private void hideLoading(View view) {
        if (view != null) {
            view.findViewById(R.id.loading_view).setVisibility(View.GONE);
            loading = false;
        }
    }

    /**
     * The field is anchored at its right edge and scaled to full width, while the search icon
     * slides left. For example, with a 1080px content width at density 3, 12dp is 36px and 45dp is
     * 135px, so the icon moves to -(1080 - 36 - 135) = -909px.
     */
    private void animateSearchOpen(View view, MegaActivity activity, EditText editText) {
        if (getActivity() != null) {
            int contentWidth = DisplayUtils.getInstance(activity).getContentWidth();

            editText.setPivotX(contentWidth);
            ObjectAnimator animatorText = ObjectAnimator.ofFloat(editText, View.SCALE_X, 1);
            animatorText.addListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The keyboard is requested only after the field has finished expanding.
                    showKeyboard();
                }
            });
            float destinationX = ((float) contentWidth - DisplayUtils.getInstance(activity).dpToPx(12) - DisplayUtils.getInstance(activity).dpToPx(45)) * -1;
            ObjectAnimator animatorImage = ObjectAnimator.ofFloat(view.findViewById(R.id.img_search), View.TRANSLATION_X, destinationX);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animatorText, animatorImage);
            animatorSet.start();
        }
    }


    private void setupSearchListeners(final View view, final MegaActivity activity, final MegaEditText editText) {
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action starts a search, and only while the fragment is
                // attached; other actions return false so the default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (getActivity() != null) {
                        performSearch(view, activity, v.getText());
                        hideKeyboard();
                        return true;
                    }
                }
                return false;
            }
        });
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field lets showKeyboard open the keyboard again after a search hid
                // it.
                keyboardHidden = false;
            }
        });
    }

    private void clearSearchFragments(View view) {
        // Live fragments from this session are removed by their own tags; after a rotation that
        // list is empty, so the saved addedTags are used instead.
        if (screenObjectViews != null && !screenObjectViews.isEmpty()) {
            for (BaseScreenModelFragment baseScreenFragment : screenObjectViews) {
                FragmentHelper.removeChildFragmentByTag(this, baseScreenFragment.getTag());
            }
            screenObjectViews.clear();
        } else if (addedTags != null && !addedTags.isEmpty()) {
            for (String tag : addedTags) {
                FragmentHelper.removeChildFragmentByTag(this, tag);
            }
        }

        // Pending removals run at once, so the old children are gone before new ones are added.
        FragmentHelper.executePendingChildTransactions(this);
        addedTags.clear();
    }

    private void showNoResultsLanding(View view, Landingpages landings) {
        // Fills the no-results title, message and icon from the landing data.
        if (view != null) {
            ((TextView) view.findViewById(R.id.txt_no_results_title)).setText(landings.search.title);
            ((TextView) view.findViewById(R.id.txt_no_results_msg)).setText(landings.search.message);
            ImageView imageView = (ImageView) view.findViewById(R.id.img_no_results);
            IconManager.getInstance(getActivity()).setIcon(imageView, landings.search.icon);
        }
    }

    private void showNoResults(final View view, boolean isError) {
        if (view != null) {
            view.findViewById(R.id.group_no_results).setVisibility(View.VISIBLE);
            final TextView messageText = (TextView) view.findViewById(R.id.txt_no_results_msg);
            // Errors show the fixed fetch-error text. Other cases use the landing message, which
            // is loaded now if it was not cached, and an empty message if that load fails.
            if (isError) {
                messageText.setText(getString(R.string.search_fetch_errror));
            } else {
                if (landings != null) {
                    messageText.setText(landings.search.message);
                } else {
                    LandingPageHelper.getInstance().getLandings((MegaApplication) getActivity().getApplication(), new LandingPageHelper.OnLoadingFinished() {
                        @Override
                        public void onSuccess(Landingpages landingPages) {
                            landings = landingPages;
                            if (landings != null) {
                                messageText.setText(landings.search.message);
                            }
                        }

                        @Override
                        public void onFailure() {
                            messageText.setText("");
                        }
                    });
                }
            }
        }
    }

    private void showLoading(View view) {
        if (view != null) {
            view.findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
            loading = true;
        }
    }

    public void onEvent(PlaybackPauseEvent playbackPauseEvent) {
        // A pause in playback repeats the last search when shouldRetrySearch allows it, for
        // example after an earlier result was dropped while the activity was paused.
        if (shouldRetrySearch()) {
            performSearch(getView(), (MegaActivity) getActivity(), query);
        }
    }

    private boolean shouldRetrySearch() {
        // A running load blocks a retry. Otherwise a retry needs a live MegaActivity, a view and a
        // non-empty query.
        if (loading) {
            return false;
        }
        FragmentActivity activity = getActivity();
        return (activity != null
                && !activity.isFinishing()
                && activity instanceof MegaActivity
                && getView() != null
                && !TextUtils.isEmpty(query));
    }

    private void showKeyboard() {
        if(getActivity()!=null&&!keyboardHidden){
            searchEditText.showKeyboard();
        }
    }

    private void hideKeyboard() {
        if(getActivity()!=null) {
            // The flag is set even if the keyboard was not open, so later showKeyboard calls stay
            // closed until the field is tapped.
            keyboardHidden = true;
            searchEditText.hideKeyboard();
        }
    }

    public void trackScreen() {
        ScreenTracking.trackScreen(getActivity(), getScreen());
    }
}
