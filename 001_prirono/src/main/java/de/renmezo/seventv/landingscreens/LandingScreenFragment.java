/*
 * Landing screen fragment that chooses a renderer from the user's status, or the pre-live renderer
 * when the screen is closing from fullscreen, and hands layout, refresh and state to it. onCreate
 * builds the helpers and renderer. onViewCreated binds the action bar, loads the landing pages
 * into the renderer, restores the settings state and attaches the scroll helper. When the status
 * is 1, loadContent first loads profile data; loadLandings then reads the receipt response and
 * either shows an error view or stores the new state, rebuilds helpers and renderer, refreshes if
 * needed and fetches the landing pages again for showLanding. The renderer and helpers are
 * replaced each time initHelpers runs, so callers must not keep references to them.
 */
package de.renmezo.seventv.landingscreens;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.androidstdlib.utils.ActivityUtils;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.activities.MegaBaseActivity;
import de.renmezo.seventv.activities.MegaContentActivity;
import de.renmezo.seventv.billing.ProfileDataLoader;
import de.renmezo.seventv.core.ChannelBarMode;
import de.renmezo.seventv.core.ContentTracker;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.core.ProfileSwitchHelper;
import de.renmezo.seventv.models.landings.LandingPageHelper;
import de.renmezo.seventv.models.landings.Landingpages;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.profile.Receipt;
import de.renmezo.seventv.screens.ScreenContentFragment;
import de.renmezo.seventv.screens.actionbar.ActionBarHelper;
import de.renmezo.seventv.settings.PageSettingsController;
import de.renmezo.seventv.settings.SettingsController;
import de.renmezo.seventv.user.ContentVisibility;
import de.renmezo.seventv.user.ReceiptDelegate;
import de.renmezo.seventv.user.UserManager;
import de.renmezo.seventv.views.MegaScrollView;

public class LandingScreenFragment extends ScreenContentFragment implements ChannelBarMode, SettingsController.SettingsCallbacks {

    /**
     * Set by initHelpers; for a status outside -1, 0 and 1 it keeps its previous value, which is
     * null on the first call.
     */
    private LandingRenderer renderer;
    /**
     * The receipt state from the last loadLandings call, compared with the next one to decide
     * whether the renderer must refresh.
     */
    protected String currentState;
    private PageSettingsController contentHelper;
    /**
     * Saved in onSaveInstanceState under "last_profile".
     */
    private int lastProfileId;
    private ContentTracker errorHelper;
    private ProfileSwitchHelper profileSwitchHelper;

    public static LandingScreenFragment newInstance(Screen screen) {
        LandingScreenFragment fragment = new LandingScreenFragment();
        putScreenArguments(fragment, screen);
        return fragment;
    }

    @Override
    public int getSettingsType() {
        return 2;
    }

    @Override
    public int getMode() {
        return 1;
    }

    @Override
    public String getFragmentTag() {
        return getClass().getName();
    }

    @Override
    public int getDefaultIndex() {
        return -1;
    }

    public int getContentContainerId() {
        return R.id.group_content;
    }

    public int getSeparatorId() {
        return R.id.separator_top;
    }

    public ProfileSwitchHelper getProfileSwitchHelper() {
        return profileSwitchHelper;
    }

    @Override
    public String getScreenTitle() {
        return title;
    }

    /**
     * The landing is the settings controller's only screen, so there is no screen to return to.
     */
    @Override
    public void navigateToScreen() {
    }

    @Override
    public void handleBack() {
        contentHelper.handleBack();
    }

    @Override
    public void onItemSelected(int index) {
        contentHelper.handleItemClick(index);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initHelpers runs in onCreate because getLayoutResId, refresh and restoreState all
        // dereference renderer or contentHelper, so they must exist before the view is created.
        prepareContent(savedInstanceState);
        initHelpers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a TrialLandingFragment renderer is forwarded onDestroy and onResume here.
        if (renderer instanceof TrialLandingFragment) {
            ((TrialLandingFragment) renderer).onDestroy();
        }
        // The cast on null selects the DestroyListener overload of setContentListener, clearing
        // the listener on MegaContentActivity hosts.
        if(getActivity() != null && getActivity() instanceof MegaContentActivity) {
            ((MegaContentActivity)getActivity()).setContentListener((MegaContentActivity.DestroyListener)null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // isTitleShown is true only for status 1, so for other statuses after the first resume the
        // helpers and renderer are rebuilt and the landing pages are reloaded into the new
        // renderer.
        if (!isTitleShown() && isResumeCalled()) {
            initHelpers();
            loadPreLiveLandings(getView());
        }

        // Status 1 is refreshed through loadLandings instead, once profile data is in.
        if (UserManager.getInstance().getStatus() != 1) {
            refresh();
        }
        if (renderer instanceof TrialLandingFragment) {
            ((TrialLandingFragment) renderer).onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the settings controller's state together with the last profile id.
        contentHelper.onSaveInstanceState(outState);
        outState.putInt("last_profile", lastProfileId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = getActivity();
        ActionBarHelper.bindHamburger(activity, view);
        ActionBarHelper.bindSearchButton(activity, view);
        loadPreLiveLandings(view);
        // contentHelper comes from onCreate's initHelpers, so the restored state goes into the
        // controller that exists at this point.
        restoreState(savedInstanceState, (MegaActivity) getActivity());
        setupScrollView(view);
    }

    @Override
    public boolean hasActiveSubFragment() {
        return contentHelper.hasActiveSubFragment();
    }

    private void setupScrollView(View view) {
        // The content container is cast to MegaScrollView, so the layout must supply one at
        // group_content.
        listScrollHelper.bindViews(view, getSeparatorId(), getContentContainerId());
        listScrollHelper.attachToMegaScroll((MegaScrollView) view.findViewById(getContentContainerId()));
    }

    public void refresh() {
        renderer.refresh();
    }

    @Override
    protected void loadContent(View view) {
        // Only status 1 loads profile data; !isResumeCalled() becomes loadLandings' forceRefresh,
        // so the refresh is forced before the first resume.
        if (UserManager.getInstance().getStatus() == 1) {
            showLoadingThen(view, !isResumeCalled());
        }
    }

    protected void showLoadingThen(final View view, final boolean loading) {

        // The success flag is not read; loadLandings decides from the receipt response. The result
        // is posted to the UI thread and dropped if the fragment has no activity by then.
        ProfileDataLoader.loadProfileData(getActivity(), this, view, new ReceiptDelegate.ReceiptCallback() {
            @Override
            public void onResult(boolean success) {
                final FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadLandings(view, loading);
                            showContent(view);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        // The layout comes from whichever renderer initHelpers chose for the current status.
        return renderer.getLayoutId();
    }

    @Override
    protected void prepareContent(Bundle savedInstanceState) {
        super.prepareContent(savedInstanceState);
    }

    @Override
    protected void showContentProgress(View view) {
        ContentVisibility.showLoading(view, R.id.group_content);
    }

    @Override
    protected boolean isTitleShown() {
        return UserManager.getInstance().getStatus() == 1;
    }

    protected void restoreState(Bundle savedInstanceState, final MegaActivity activity) {
        contentHelper.restoreState(savedInstanceState, activity);
    }

    @Override
    protected void setupActionBar(View view) {
        TextView txtTitle = (TextView) view.findViewById(R.id.txt_ab_title);
        txtTitle.setText(title);
    }

    protected void initHelpers() {
        errorHelper = new ContentTracker(this);
        contentHelper = new PageSettingsController(getActivity(), this, this);
        profileSwitchHelper = new ProfileSwitchHelper(getActivity(), this);
        // A fullscreen-closing screen always gets the pre-live renderer, whatever the user's
        // status.
        if (screen != null && screen.isFullscreenClosing()) {
            renderer = new PreLiveLandingFragment(this);
        } else {
            int currentProfileState = UserManager.getInstance().getStatus();
            DebugingUtils.i(getClass().getSimpleName(), "onCreate().currentProfileState:" + currentProfileState);
            // Status -1 or 0 gives LandingFragment, status 1 gives TrialLandingFragment, and any
            // other value leaves renderer as it was.
            switch (currentProfileState) {
                case -1:
                case 0:
                    renderer = new LandingFragment(this);
                    break;
                case 1:
                    renderer = new TrialLandingFragment(this);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void showContent(View view) {
        // With a receipt response the content group's loading state is hidden; without one only
        // the data fetching view is hidden, if present.
        if (UserManager.getInstance().getReceiptDelegate().getReceiptResponse() != null) {
            ContentVisibility.hideLoading(view, R.id.group_content);
        } else {
            View loading = view.findViewById(R.id.data_fetching_loading_view);
            if (loading != null) {
                loading.setVisibility(View.GONE);
            }
        }
    }

    protected void loadLandings(final View view, final boolean forceRefresh) {
        final Receipt.ReceiptResponse response = UserManager.getInstance().getReceiptDelegate().getReceiptResponse();
        // No receipt response: the abort fragment is shown, the content group is hidden and the
        // error view is shown with landing info bound.
        if (response == null) {
            showAbortError();
            View contentView = view.findViewById(R.id.group_content);
            if (contentView != null) {
                contentView.setVisibility(View.GONE);
            }
            // show offline screen
            setErrorVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.group_content).setVisibility(View.VISIBLE);
            setErrorVisibility(View.GONE);
        /*
        only reenter/recreate content in case the state changed
         */
            String previousState = currentState;
            // equals is called on the new state, so the response must not return a null state. The
            // first call compares with null and so always refreshes; "a" followed by "a" refreshes
            // only when forceRefresh is true.
            currentState = response.getCurrentState();

            // recreate helpers and renderer
            initHelpers();

            if (forceRefresh || !currentState.equals(previousState)) {
                refresh();
            }

            // On failure the landing is shown without pre-live data; on success that data is set
            // first. Only TrialLandingFragment and PreLiveLandingFragment renderers get
            // showLanding; any other renderer only receives the data.
            LandingPageHelper.getInstance().getLandings((MegaApplication) getActivity().getApplication(), new LandingPageHelper.OnLoadingFinished() {
                @Override
                public void onFailure() {
                    if (renderer != null) {
                        if (renderer instanceof TrialLandingFragment) {
                            ((TrialLandingFragment) renderer).showLanding(view, currentState);
                        } else if (renderer instanceof PreLiveLandingFragment) {
                            ((PreLiveLandingFragment) renderer).showLanding(view, currentState);
                        }
                    }
                }

                @Override
                public void onSuccess(Landingpages response) {
                    if (renderer != null) {
                        renderer.setPreLiveLanding(response.preLive);
                        if (renderer instanceof TrialLandingFragment) {
                            ((TrialLandingFragment) renderer).showLanding(view, currentState);
                        } else if (renderer instanceof PreLiveLandingFragment) {
                            ((PreLiveLandingFragment) renderer).showLanding(view, currentState);
                        }
                    }
                }
            });
        }
    }

    private void loadPreLiveLandings(final View view) {
        MegaActivity activity = (MegaActivity) getActivity();
        // Skips the request when the fragment is detached or its activity is finishing.
        if (activity != null && !activity.isFinishing()) {
            LandingPageHelper.getInstance().getLandings(activity.getMegaApplication(), new LandingPageHelper.OnLoadingFinished() {
                @Override
                public void onFailure() {
                    // Do nothing here
                }

                @Override
                public void onSuccess(Landingpages response) {
                    // load the pre-live landing into the renderer
                    renderer.setPreLiveLanding(response.preLive);
                    if (UserManager.getInstance().getStatus() == -1) {
                    }
                    renderer.loadContent(view);
                }
            });
        }
    }

    private void setErrorVisibility(int visibility) {
        View v = getView();
        if (v != null) {
            final View errorView = v.findViewById(R.id.group_abo_status_loading_error);
            // The error view is used without a null check, so group_abo_status_loading_error must
            // be in the layout whenever a view exists.
            errorView.setVisibility(visibility);
            if (visibility == View.VISIBLE && getActivity() instanceof MegaActivity) {
                // Landing info is bound only when the view is being shown and the host is a
                // MegaActivity.
                errorHelper.bindLandingInfo(errorView, getActivity(), 0);
            }
        }
    }

    private void showAbortError() {
        // Shows fragment 16 only when the host is a live MegaBaseActivity.
        if (getActivity() != null && getActivity() instanceof MegaBaseActivity && ActivityUtils.isAlive(getActivity()))
            ((MegaBaseActivity) getActivity()).showFragment(16, null);
    }

    /**
     * Asks the renderer rather than returning the currentState field.
     */
    public String getCurrentState() {
        return renderer.getCurrentState();
    }
}
