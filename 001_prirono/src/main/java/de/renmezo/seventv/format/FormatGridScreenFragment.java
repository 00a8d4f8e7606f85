/*
 * Builds the fragment that shows a titled grid of format items inside the group_frg_content
 * container. Content loading starts through ContentVisibility only while the activity is alive,
 * and the loading indicator for that same container is shown in showContentProgress and hidden in
 * onFallback. Each resume reports the screen to ScreenTracking. The title used for tracking comes
 * from the last ListScreen among screenObjectViews, turned into an overview path.
 */
package de.renmezo.seventv.format;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.ScreenContentFragment;
import de.renmezo.seventv.screens.b.BaseScreenFragment;
import de.renmezo.seventv.screens.b.ListScreen;
import de.renmezo.seventv.tracking.ScreenTracking;
import de.renmezo.seventv.tracking.TrackingPaths;
import de.renmezo.seventv.user.ContentVisibility;

/**
 * This fragment shows a grid of {@link de.renmezo.seventv.models.FormatItem}s.
 */
public class FormatGridScreenFragment extends ScreenContentFragment implements ContentVisibility.FallbackListener {

    private static final String TAG = FormatGridScreenFragment.class.getName();

    /**
     * Factory used by FormatScreenFactory; the screen is attached through putScreenArguments
     * instead of a constructor argument.
     */
    public static BaseScreenModelFragment create(Screen screen) {
        FormatGridScreenFragment fragment = new FormatGridScreenFragment();
        putScreenArguments(fragment, screen);
        return fragment;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.frg_format_grid;
    }

    @Override
    protected int getContentContainerId() {
        return R.id.group_frg_content;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentOffset(1f);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onContentViewCreated(view);
        // The title text is set only while the fragment is attached to an activity; title is an
        // inherited field.
        if (getActivity() != null) {
            ((TextView) view.findViewById(R.id.txt_title)).setText(title);
        }
        // A click listener, even an empty one, makes the root view clickable, so taps on empty
        // areas are consumed and do not fall through to views behind the fragment.
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // empty
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen();
    }

    @Override
    public void onFallback(View view) {
        // Undoes showContentProgress for the same container id, so both must name the same
        // container.
        ContentVisibility.hideLoading(view, R.id.group_frg_content);
    }

    public void trackScreen() {
        ScreenTracking.trackScreen(getActivity(), getScreen());
    }

    @Override
    protected void loadContent(View contentView) {
        // Skips loading when there is no activity or it is finishing, so no load starts for a
        // screen that is going away.
        if (getActivity() != null && !getActivity().isFinishing()) {
            // This fragment is passed in, and it also implements the fallback listener whose
            // onFallback hides the loading state.
            ContentVisibility.loadWithRetry(this, contentView, null, false);
        }
    }


    @Override
    protected boolean isTitleShown() {
        return true;
    }

    @Override
    protected void showContentProgress(View view) {
        ContentVisibility.showLoading(view, R.id.group_frg_content);
    }

    @Override
    public String getScreenTitle() {
        BaseScreenModelFragment knownScreen = null;
        // The loop keeps the last ListScreen found, not the first; with two list screens the later
        // one's selected wheel item decides the title.
        for (BaseScreenModelFragment sf : screenObjectViews) {
            if (sf instanceof ListScreen) {
                knownScreen = sf;
            }
        }
        if (knownScreen == null) {
            // Returned when no ListScreen is present, so tracking still gets a non-null title.
            return "unknown";
        } else {
            String selectedBroadcastTitle = ((ListScreen) knownScreen).getItemTitle(((ListScreen) knownScreen).getCurrentWheelItem());
            return TrackingPaths.getOverviewPath(getActivity(), selectedBroadcastTitle);
        }
    }
}
