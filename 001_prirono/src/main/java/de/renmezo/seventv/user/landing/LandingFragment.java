/*
 * Shows the landing content for a user-content screen, chosen by the screen link and the current
 * user status. When the view is created it binds the action bar title and fills the content
 * container with one section view. A position change event of -1 refills that container, and an
 * event of 1 republishes the screen link on the event bus. The screen link also picks a content
 * type (0, 1 or -1), which drives the tracked screen title and the index sent on every resume.
 * Events arrive only between the register call in onCreate and the unregister call in onDestroy.
 */
package de.renmezo.seventv.user.landing;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.events.PositionEvents;
import de.renmezo.seventv.events.ScreenPathEvent;
import de.renmezo.seventv.tracking.ScreenTracking;
import de.renmezo.seventv.tracking.TrackingPaths;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.screens.actionbar.ActionBarHelper;
import de.renmezo.seventv.screens.ScreenContentFragment;
import de.renmezo.seventv.user.UserManager;

public class LandingFragment extends ScreenContentFragment {
    /**
     * Builds the fragment with the screen stored in its arguments through the base class helper.
     */
    public static LandingFragment newInstance( Screen screen) {
        final LandingFragment frag = new LandingFragment();
        ScreenContentFragment.putScreenArguments(frag, screen);
        return frag;
    }

    /**
     * Maps the link to a content type by substring, tested in order: "favs" gives 0, "watchlater"
     * gives 1, and "history" or any other link keeps -1. A link holding both "favs" and
     * "watchlater" yields 0 because favs is tested first.
     */
    public int getContentType() {
        int result = -1;
        if (screen.getScreenLink().contains("favs")) {
            result = 0;
        } else if (screen.getScreenLink().contains("history")) {
            // history keeps the default content type -1
        } else if (screen.getScreenLink().contains("watchlater")) {
            result = 1;
        }

        return result;
    }

    @Override
    public String getFragmentTag() {
        // The fully qualified class name is the same for every instance, so all landing fragments
        // share one tag.
        return getClass().getName();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unused")
    public void onEvent(PositionEvents.PositionChangeEvent event) {
        // Position 1 republishes this screen's link as a ScreenPathEvent. Position -1 rebuilds the
        // content, so the user status is read again and may select a different section view.
        if (event.getPosition() == 1) {
            de.greenrobot.event.EventBus.getDefault().post(new ScreenPathEvent(screen.getScreenLink()));
        }

        if (event.getPosition() == -1) {
            // getView is null before the view exists and after it is destroyed, so the rebuild is
            // skipped then.
            View view = getView();
            if (view != null) {
                populateContent(view);
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupActionBar(view);
        populateContent(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        trackContent();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.frg_landing;
    }

    @Override
    protected void setupActionBar(View view) {
        super.setupActionBar(view);

        ActionBarHelper.bindScreenTitle(this, view);
    }

    @Override
    protected boolean isTitleShown() {
        return false;
    }

    private void populateContent(View view) {
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.content);

        if (layout != null) {
            // Clearing first keeps repeated calls, from onViewCreated and from the -1 event, from
            // stacking section views.
            layout.removeAllViews();

            String screenLink = screen.getScreenLink();

            // With an empty link the container stays cleared. Otherwise status -1 adds a
            // PendingLandingView, status 0 adds a NotLoggedInLandingView, and any other status
            // adds nothing. The host activity must be a MegaActivity for the casts below.
            if (!TextUtils.isEmpty(screenLink)) {
                layout.setVisibility(View.VISIBLE);
                LandingSectionView landingSectionView = null;

                // -1: confirmation pending, 0: not logged in
                switch (UserManager.getInstance().getStatus()) {
                    case -1:
                        landingSectionView = new PendingLandingView(((MegaActivity) getActivity()));
                        break;
                    case 0:
                        landingSectionView = new NotLoggedInLandingView(((MegaActivity) getActivity()));
                        break;
                    default:
                        break;
                }

                if (landingSectionView != null) {
                    landingSectionView.addLandingView(layout, screenLink);
                }
            }
        }
    }

    @Override
    public String getScreenTitle() {
        String name = "unknown";
        // Links matching none of the substrings also come back as -1, so they get the history
        // title.
        switch (getContentType()) {
            case -1:
                name = TrackingPaths.getMorePath(getActivity(), "Verlauf");
                break;
            case 0:
                name = TrackingPaths.getMorePath(getActivity(), "Favoriten");
                break;
            case 1:
                name = TrackingPaths.getMorePath(getActivity(), "Später ansehen");
                break;
            default:
                name = "unknown";
                break;
        }

        return name;
    }

    public void trackContent() {
        // Sends the same content type that selects the title, so history and unrecognised links
        // both report -1.
        ScreenTracking.trackIndex(getActivity(), getContentType());
    }
}
