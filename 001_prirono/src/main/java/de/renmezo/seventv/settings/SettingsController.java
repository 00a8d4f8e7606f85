/*
 * Shared navigation logic for settings screens. It holds the host activity, the fragment that
 * receives detail pages, a position-to-title map and the index of the open page. Subclasses decide
 * what a click does and how a page closes. This class handles back presses, saves and restores the
 * index, builds tracking titles and composes the feedback email. It reaches the hosting fragment
 * only through SettingsCallbacks.
 */
package de.renmezo.seventv.settings;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.selsavik.androidstdlib.utils.AppVersionUtils;
import com.selsavik.androidstdlib.utils.DeviceIdentifer;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.tracking.TrackingPaths;
import de.renmezo.seventv.ui.DisplayUtils;
import de.renmezo.seventv.ui.FeedbackMailer;
import de.renmezo.seventv.ui.FragmentHelper;

import java.util.Map;

public abstract class SettingsController {

    protected FragmentActivity activity;
    protected Map<Integer, String> titleMap;
    protected Fragment fragment;
    /**
     * -1 means no detail page is open; any other value is the list position of the open page.
     */
    protected int activeSubFragment = -1;
    protected SettingsCallbacks callbacks;

    public SettingsController(FragmentActivity activity, SettingsCallbacks callbacks, Fragment fragment) {
        this.activity = activity;
        this.callbacks = callbacks;
        this.fragment = fragment;
        // Called from the constructor, so subclass overrides run before the subclass's own field
        // initialisers and must not depend on them.
        initTitleMap();
    }

    abstract public void handleItemClick(int itemPosition);

    abstract public void initTitleMap();

    abstract protected boolean closeSubFragment();

    abstract public void onDestroy();

    public int getActiveSubFragment() {
        return activeSubFragment;
    }

    public void setActiveSubFragment(int activeSubFragment) {
        this.activeSubFragment = activeSubFragment;
    }

    public void handleBack() {
        // The screen is tracked again only when a detail page was actually closed; with none open,
        // back does nothing here.
        if (closeSubFragment()) {
            callbacks.navigateToScreen();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("lastActiveSubFragment", activeSubFragment);
    }

    public void restoreState(Bundle savedInstanceState, MegaActivity activity) {
        if (savedInstanceState != null && savedInstanceState.containsKey("lastActiveSubFragment")) {
            int oldSubFragment = savedInstanceState.getInt("lastActiveSubFragment");
            // A saved index is restored as is, with no fragment added here; when no page was open
            // or nothing was saved, the root screen is tracked instead.
            if (oldSubFragment != -1) {
                activeSubFragment = oldSubFragment;
            } else {
                callbacks.navigateToScreen();
            }
        } else {
            callbacks.navigateToScreen();
        }
    }

    public boolean hasActiveSubFragment() {
        return activeSubFragment != -1;
    }

    public void openSubFragment(int itemPosition) {
        closeSubFragment();
        setActiveSubFragment(itemPosition);
        SettingsDetailFragment settingsDetailFragment = SettingsDetailFragment.newInstance(itemPosition);
        FragmentHelper.addChildFragment(fragment, settingsDetailFragment, "mega://settings_sub", R.id.root);
    }

    protected String buildFeedbackBody(Activity activity) {
        // Part 2 is a format string filled with six values in this order: version, manufacturer,
        // model, Android release, density, and a width x height resolution such as 1080x1920.
        String result = activity.getResources().getString(R.string.feedback_email_body_part1)
                + String.format(activity.getResources().getString(R.string.feedback_email_body_part2),
                AppVersionUtils.getVersionName(activity), // app version
                Build.MANUFACTURER, // device manufacturer
                Build.MODEL, // device model
                Build.VERSION.RELEASE, // android version
                DeviceIdentifer.getDPI(activity), // density
                DisplayUtils.getRealWidth(activity) + "x" + DisplayUtils.getRealHeight(activity) // resolution
        );
        return result;
    }

    protected int getDefaultIndex() {
        return callbacks.getDefaultIndex();
    }

    protected void sendFeedbackEmail() {
        if (activity != null) {
            // The URI template takes address, subject and body in that order; nothing is sent when
            // no activity is held.
            String uri = String.format(activity.getResources().getString(R.string.feedback_email_uri_template),
                    activity.getResources().getString(R.string.feedback_email_address),
                    activity.getResources().getString(R.string.feedback_email_subject),
                    buildFeedbackBody(activity));
            FeedbackMailer.sendFeedbackEmail(activity, uri);
        }
    }

    public String getTitle() {
        String title = "unknown";
        if (activeSubFragment == -1) {
            return title;
        }

        // Example: with PageSettingsController's map and index 3, sf is Lizenshinweise and its
        // settings path is returned; unknown keys give null and fall through to the switch.
        String sf = titleMap.get(activeSubFragment);
        if (!TextUtils.isEmpty(sf)) {
            return TrackingPaths.getSettingsPath(activity, sf);
        }

        // handle the special case of subscription
        switch (activeSubFragment) {
            case 9:
            case 10:
            case 11:
                // Types 0 and 1 use the title at key 0, so on the root map index 10 is tracked
                // under Hilfe & FAQ; type 2 uses the profile path, and any other type yields
                // unknown.
                if (callbacks.getSettingsType() == 0 || callbacks.getSettingsType() == 1) {
                    return TrackingPaths.getSettingsPath(activity, titleMap.get(0));
                } else if (callbacks.getSettingsType() == 2) {
                    return TrackingPaths.getProfilePath(activity);
                }
                break;
        }
        return title;
    }

    /**
     * Implemented by SettingsBaseFragment and SettingsSubFragment; the controller calls back into
     * its fragment through it.
     */
    public interface SettingsCallbacks {
        int getSettingsType();
        int getDefaultIndex();
        void handleBack();
        void navigateToScreen();
        void onItemSelected(int itemPosition);
        boolean hasActiveSubFragment();
    }

}
