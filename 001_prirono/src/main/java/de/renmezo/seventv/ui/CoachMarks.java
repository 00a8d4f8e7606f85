/*
 * Shows a coach-mark overlay on top of the activity's root view group and removes it when it is
 * tapped. A "Show CoachMarks" flag in the activity's private preferences decides whether it
 * appears. The flag defaults to true and is set to false only in the overlay's click handler, so
 * the overlay comes back on every call until it has been dismissed once. While the overlay is
 * shown, the two hamburger buttons and the search image are invisible, and the dismiss listener
 * makes them visible again. The touch area inside the overlay is placed according to orientation
 * and device type.
 */
package de.renmezo.seventv.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.homeheader.HeaderLayoutUtils;
import de.renmezo.seventv.tracking.LegacyTrackingUtils;

/**
 * Utility class for showing coach marks.
 *
 */
public class CoachMarks {

    /**
     * Displays the coach marks.
     *
     * @param activity
     *     the hosting activity
     */

    public static void showCoachMarks(Activity activity) {
        // The null check has to come before the preference check, because shouldShowCoachMarks
        // dereferences the activity.
        if (activity == null || !shouldShowCoachMarks(activity)) {
            return;
        }
        final ViewGroup actRoot = (ViewGroup) activity.findViewById(R.id.act_root);

        if (actRoot != null) {
            // The overlay is inflated with actRoot as its parent so that the root's layout params
            // apply, but it is not attached yet. It is added only after the touch area and the
            // dismiss listener are set up.
            final ViewGroup coachMarkOverlay = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.group_coachmarks, actRoot, false);

            layoutTouchArea(coachMarkOverlay, activity);

            attachDismissListener(actRoot, coachMarkOverlay, activity);

            setControlsVisibility(actRoot, View.INVISIBLE);

            actRoot.addView(coachMarkOverlay);

            LegacyTrackingUtils.trackVisibility(activity);
        }
    }

    private static void disableCoachMarks(Activity activity) {
        final SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();
        editor.putBoolean("Show CoachMarks", false);
        editor.apply();
    }

    /**
     * Each view is looked up separately and skipped if it is absent, so a layout that lacks some
     * of them still works.
     */
    private static void setControlsVisibility(ViewGroup viewGroup, int visibility) {
        View btnHamburger = viewGroup.findViewById(R.id.hamburger);
        View btnHamburger2 = viewGroup.findViewById(R.id.btn_hamburger);
        View progressImg = viewGroup.findViewById(R.id.img_search);

        if (btnHamburger2 != null) {
            btnHamburger2.setVisibility(visibility);
        }
        if (btnHamburger != null) {
            btnHamburger.setVisibility(visibility);
        }


        if (progressImg != null) {
            progressImg.setVisibility(visibility);
        }
    }

    private static void attachDismissListener(final ViewGroup container, final View coachMarkView, final Activity aActivity) {
        coachMarkView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (container == null || v == null) {
                    return;
                }
                // The clicked view is the overlay itself. Removing it, restoring the controls and
                // storing the flag together make the dismissal permanent.
                container.removeView(v);

                setControlsVisibility(container, View.VISIBLE);
                disableCoachMarks(aActivity);

                LegacyTrackingUtils.trackMenuOpened(aActivity);
            }
        });
    }

    private static void layoutTouchArea(View coachMarkLayout, Activity aActivity) {
        if (coachMarkLayout == null) {
            return;
        }
        if (aActivity == null) {
            return;
        }
        View touchArea = coachMarkLayout.findViewById(R.id.coachmarks_touch);
        if (touchArea != null) {

            // In landscape the touch area is hidden, except on tablets, where it is placed
            // bottom-centred with 90 px of bottom padding. In portrait it is shifted down by the
            // header height plus 90 px.
            if (DisplayUtils.getInstance(aActivity).isLandscapeOrientation()) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) touchArea.getLayoutParams();
                touchArea.setVisibility(View.GONE);
                if (DisplayUtils.getInstance(aActivity).isTablet()) {
                    layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    touchArea.setPadding(0, 0, 0, 90);
                    touchArea.setVisibility(View.VISIBLE);
                }
            } else {
                touchArea.setVisibility(View.VISIBLE);

                touchArea.setTranslationY(HeaderLayoutUtils.calculateHeaderHeight(aActivity) + 90);
            }
        }
    }

    private static boolean shouldShowCoachMarks(Activity aActivity) {
        return aActivity.getPreferences(Context.MODE_PRIVATE).getBoolean("Show CoachMarks", true);
    }

}
