/*
 * Abstract content screen that inflates a layout, adds its child screen-object fragments into a
 * container and drives loading hooks across the lifecycle. Two flags record whether onStart and
 * onResume have already run. The first call of each only sets its flag, while later calls refresh
 * or reload, and the flags plus the title survive state saving through onSaveInstanceState and
 * restoreState. Pull-to-refresh works through canRefresh, getRefreshItem, fetchData, hasData and
 * setRefreshItem, which swaps in a new screen and rebuilds the children. Subclasses fill in the
 * no-op hooks and isTitleShown.
 */
package de.renmezo.seventv.screens;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaBaseActivity;
import de.renmezo.seventv.activities.ActivityListener;
import de.renmezo.seventv.gesture.PullRefreshController;
import de.renmezo.seventv.ui.FragmentHelper;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.screens.actionbar.ActionBarConfig;
import de.renmezo.seventv.screens.actionbar.ActionBarConfigFactory;
import de.renmezo.seventv.screens.actionbar.ActionBarHelper;

import java.lang.reflect.Field;

import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

public abstract class ScreenContentFragment extends BaseScreenModelFragment {

    private ActivityListener activityListener;
    public PullRefreshController pullRefreshController;

    /**
     * False until the first onResume; afterwards each onResume counts as a return to the screen.
     */
    private boolean resumeCalled = false;
    private boolean startCalled = false;

    @Override
    public ActionBarConfig createActionBarConfig() {
        // Passes -1 as the colour value, where ErrorFragment passes grey_dark.
        return getActivity() == null
                ? null
                : new ActionBarConfig(ActionBarConfigFactory.getInstance(getActivity()).getActionBarItems(), -1);
    }

    public boolean isResumeCalled() {
        return resumeCalled;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Stays null when the host does not implement ActivityListener.
        if (activity instanceof ActivityListener) {
            activityListener = (ActivityListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View contentView = inflater.inflate(getLayoutResId(), container, false);
        // Children are added before the root is configured; both work on the freshly inflated
        // view.
        setupContent();
        setupContentRoot(contentView);

        return contentView;
    }

    @Override
    public void onDetach() {
        // Cleared before super.onDetach so no reference to the old activity outlives the
        // attachment.
        activityListener = null;
        super.onDetach();

        final Field mChildFragmentManagerField;
        // Drop the child fragment manager so it is not reused after detaching
        try {
            mChildFragmentManagerField = Fragment.class.getDeclaredField("mChildFragmentManager");
            mChildFragmentManagerField.setAccessible(true);
            mChildFragmentManagerField.set(this, null);
        } catch (NoSuchFieldException e) {
            // A missing field or denied access turns into a RuntimeException, so detaching fails
            // instead of silently keeping the old manager.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume is skipped because onViewCreated has just loaded; later resumes reload
        // when isTitleShown is true.
        if (resumeCalled && isTitleShown()) {
            showContentProgress(getView());
            loadContent(getView());
        }

        resumeCalled = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must stay identical to the ones restoreState reads.
        outState.putBoolean("fragmentOnResumeCalled", resumeCalled);
        outState.putBoolean("fragmentOnStartCalled", startCalled);
        outState.putString("key of screen title", title);

    }

    @Override
    public void onStart() {
        super.onStart();

        // The first start only marks the flag; every later start calls refreshContent.
        if (startCalled) {
            refreshContent();
        }

        startCalled = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs before the load check, so flags restored from a saved state make the next onStart
        // and onResume behave as repeats.
        restoreState(savedInstanceState);

        if (isTitleShown()) {
            showContentProgress(view);
            loadContent(view);
        }

        // Hook runs after any initial load has been started.
        onContentViewCreated(view);
    }

    protected void loadContent(View rootView) {
    }

    protected abstract boolean isTitleShown();

    protected void showContentProgress(View rootView) {
    }

    protected void showContent(View rootView) {
    }

    /**
     * Default function to inflate the screen content in the fragment.
     * Can be overwritten if a different layout is needed.
     *
     * @return Layout resource id of inflate the content.
     */
    protected int getLayoutResId() {
        // The default shouldAnimate returns false, so the default layout is used unless a subclass
        // overrides it.
        return shouldAnimate(screen)
                ? R.layout.frg_content_screen_animate
                : R.layout.frg_content_screen_default;
    }

    protected int getContentContainerId() {
        return R.id.group_frg_content_root;
    }

    /**
     * Controls the setup for child views.
     */
    @Override
    protected void setupContent() {
        if (screenObjectViews != null && !screenObjectViews.isEmpty()) {
            for (BaseScreenModelFragment screenObject : screenObjectViews) {

                // A child already added under the same tag is reattached rather than added again,
                // so the tag never holds two fragments.
                Fragment child = FragmentHelper.findChildFragment(this, screenObject.getFragmentTag());

                if (child != null && child.isAdded()) {
                    DebugingUtils.d(getClass().getSimpleName(), "show fragment : " + screenObject.getFragmentTag());
                    FragmentHelper.attachChildFragment(this, child);
                } else {
                    FragmentHelper.addChildFragment(
                            ScreenContentFragment.this,
                            screenObject,
                            screenObject.getFragmentTag(),
                            getFragmentContainerId(screenObject));
                }
            }
        }
    }

    protected void reattachFragments() {
        if (screenObjectViews != null && !screenObjectViews.isEmpty()) {
            for (BaseScreenModelFragment screenObject : screenObjectViews) {
                // Replaces whatever fragment currently holds the tag, possibly none, with the new
                // screen object in its container.
                FragmentHelper.replaceChildFragment(
                        ScreenContentFragment.this,
                        screenObject,
                        FragmentHelper.findChildFragment(this, screenObject.getFragmentTag()),
                        getFragmentContainerId(screenObject));
            }
        }
    }

    /**
     * Called from onViewCreated() once the content view exists.
     */
    protected void onContentViewCreated(View rootView) {
    }

    protected int getFragmentContainerId(BaseScreenModelFragment screenObject) {
        // All children share one container by default; subclasses can route each screen object
        // elsewhere.
        return getContentContainerId();
    }



    /*
    Whether the animated content layout is used. Default is false.
     */
    protected boolean shouldAnimate(Screen screen) {
        return false;
    }

    protected void refreshContent() {
    }

    protected void setupContentRoot(View contentView) {
        // The container id decides which optional root becomes visible; the default
        // group_frg_content_root matches neither branch, so nothing changes.
        if (getContentContainerId() == R.id.group_frg_content_root_scroll) {
            View scrollView = contentView.findViewById(R.id.scrollview_frg_root);

            if (scrollView != null) {
                scrollView.setVisibility(View.VISIBLE);
            }
        } else if (getContentContainerId() == R.id.group_frg_content_root_action_bar) {
            View containerRootView = contentView.findViewById(R.id.group_frg_content_root_action_bar);

            if (containerRootView != null) {
                containerRootView.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void setupActionBar(View view) {
        FragmentActivity activity = getActivity();

        ActionBarHelper.bindHamburger(activity, view);
        ActionBarHelper.bindSearchButton(activity, view);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("fragmentOnResumeCalled")) {
                resumeCalled = savedInstanceState.getBoolean("fragmentOnResumeCalled");
            }

            if (savedInstanceState.containsKey("fragmentOnStartCalled")) {
                startCalled = savedInstanceState.getBoolean("fragmentOnStartCalled");
            }
            if (savedInstanceState.containsKey("key of screen title")) {
                title = savedInstanceState.getString("key of screen title");
            }
        }
    }

    public boolean canRefresh() {
        // Refresh needs a loaded screen, because getRefreshItem reads its title and link.
        return screen != null;
    }

    public void fetchData(String screenLink, FetchListener child) {
        // Requires the host to be a MegaBaseActivity; the result goes to the given listener.
        getScreenLoader().fetchScreen((MegaBaseActivity) getActivity(), screenLink, child);
    }
    public boolean hasData(CommunicationEvent event){
        // The result is used only if the event is usable and the host MegaBaseActivity is
        // currently resumed.
        return CommunicationEvent.isUsable(event)
                && getActivity() != null
                && (getActivity() instanceof MegaBaseActivity)
                && ((MegaBaseActivity) getActivity()).isActivityResumed();
    }
    public void setRefreshItem(CommunicationEvent result, PullRefreshController.RefreshItem refreshItem) {
        // Assumes the result is a Screen.ScreenWrapper. The new screen takes the refresh item's
        // title and URL, then the children are cleared, rebuilt and swapped in.
        screen = ((Screen.ScreenWrapper) result.getResult()).getScreen();
        screen.setTitle(refreshItem.getTitle());
        screen.setScreenLink(refreshItem.getUrl());
        screenObjectViews.clear();
        createScreenObjectViews();
        reattachFragments();
    }
    public PullRefreshController.RefreshItem getRefreshItem(){
        PullRefreshController.RefreshItem refreshItem = new PullRefreshController.RefreshItem();
        // Needs screen to be set, otherwise a NullPointerException; check with canRefresh first.
        refreshItem.setTitle(screen.getTitle());
        refreshItem.setUrl(screen.getScreenLink());
        return refreshItem;
    }
}
