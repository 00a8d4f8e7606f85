/*
 * Fragment base that carries a Screen model in its argument bundle and turns that screen's objects
 * into child fragments. putScreenArguments stores the Screen under "Screen-Key". onCreateView
 * first runs prepareContent, which reads the Screen back and, unless shouldCreateScreenObjects
 * says otherwise, rebuilds screenObjectViews through AdapterFactory. A ListScrollHelper lives from
 * onCreate until onDestroy. Subclasses supply setupContent.
 */
package de.renmezo.seventv.screens;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.activities.MegaContentActivity;
import de.renmezo.seventv.core.ListScrollHelper;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.screens.composers.AdapterFactory;
import de.renmezo.seventv.ui.StringPassthrough;

import java.util.ArrayList;
import java.util.List;

/**
 * Base fragment that has a screen object
 */
public abstract class BaseScreenModelFragment extends BaseScreenFragment {

    /***
     * Holds a reference to the screen that was requested
     */
    protected Screen screen;
    protected String title;
    protected ListScrollHelper listScrollHelper;
    protected List<BaseScreenModelFragment> screenObjectViews = new ArrayList<>();
    protected List<String> screenTags = new ArrayList<>();

    /**
     * Put screen details into fragment argument bundle
     */
    protected static void putScreenArguments(BaseScreenModelFragment fragment, Screen screen) {
        // Uses the same "Screen-Key" that readScreenArgument reads, so the two keys must match;
        // call this right after construction, as create does in subclasses, before the fragment is
        // added.
        Bundle args = new Bundle();
        args.putParcelable("Screen-Key", screen);
        fragment.setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One helper per fragment instance; onDestroy releases it and drops the reference.
        listScrollHelper = new ListScrollHelper(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The null check lets onDestroy run even if the helper was never created or was already
        // released.
        if (listScrollHelper != null) {
            listScrollHelper.onDestroy();
            listScrollHelper = null;
        }
    }

    /**
     * Get screen details
     */
    public Screen getScreen() {
        return screen;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before super.onCreateView, so screen and screenObjectViews are already set when the
        // base view is created.
        prepareContent(savedInstanceState);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the fragment's tag in the saved state under "TAG".
        outState.putString("TAG", getTag());
    }

    public void setTitle(final String newTitle) {
        // A null or empty title is ignored and the previous title stays.
        if (!TextUtils.isEmpty(newTitle)) {
            title = StringPassthrough.passthrough(newTitle);
        }
    }

    protected boolean hasStateKey(final FragmentActivity activity, final String key) {
        // False for a null activity, an activity that is not a MegaActivity, or a missing state
        // bundle; true only when that bundle contains the key.
        return (activity != null && activity instanceof MegaActivity && ((MegaActivity) activity).getFragmentStateBundle() != null && ((MegaActivity) activity).getFragmentStateBundle().containsKey(key));
    }

    protected abstract void setupContent();

    protected ScreenLoader getScreenLoader() {
        return ScreenLoader.getInstance();
    }

    /**
     * Initialize ScreenObject Views
     */
    protected void createScreenObjectViews() {
        // Previously created views are cleared before rebuilding; objects for which
        // no view can be created are skipped.
        screenObjectViews.clear();
        // If the screen, its object list or the activity is missing, nothing is built and the list
        // stays empty after the clear above.
        if (screen != null && screen.getScreenObjects() != null && getActivity() != null) {

            AdapterFactory adapterFactory = AdapterFactory.getInstance(getActivity());

            for (ScreenObject screenObject : screen.getScreenObjects()) {
                BaseScreenModelFragment screenView =
                        adapterFactory.composeObject(screenObject, getScreen(), false);
                if (screenView != null) {
                    screenObjectViews.add(screenView);
                }
            }
        }
    }

    /**
     * Hook read by prepareContent; subclasses return false to skip building child views.
     */
    protected boolean shouldCreateScreenObjects() {
        return true;
    }

    /**
     * Prepares the views for the fragment
     */
    protected void prepareContent(final Bundle savedInstanceState) {
        readScreenArgument();

        if (shouldCreateScreenObjects()) {
            createScreenObjectViews();
        }
    }

    protected void readScreenArgument() {
        Bundle extra = getArguments();
        // Needs the bundle set by putScreenArguments: getArguments returns null otherwise, and
        // this line then throws.
        screen = extra.getParcelable("Screen-Key");
    }

    /***
     * Update the content offset
     */
    protected void setContentOffset(final float contentOffset) {
        // The host must be a MegaContentActivity or the cast throws; the offset goes straight
        // through as the action bar alpha.
        MegaContentActivity activity = (MegaContentActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.setActionBarAlpha(contentOffset);
        }
    }
}
