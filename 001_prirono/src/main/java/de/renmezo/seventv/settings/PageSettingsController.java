package de.renmezo.seventv.settings;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.tracking.LegacyTrackingUtils;
import de.renmezo.seventv.tracking.ScreenTracking;
import de.renmezo.seventv.ui.FragmentHelper;

import java.util.HashMap;

public class PageSettingsController extends SettingsController {

    public PageSettingsController(FragmentActivity activity, SettingsCallbacks callbacks, Fragment fragment) {
        super(activity, callbacks, fragment);
    }

    @Override
    public void handleItemClick(int itemPosition) {
        // Tracking runs before the action, including for the feedback row, which opens no page.
        trackSelection(itemPosition);
        switch (itemPosition) {
            case 1:
                sendFeedbackEmail();
                break;
            default:
                openSubFragment(itemPosition);
                break;
        }
    }

    @Override
    public void initTitleMap() {
        titleMap = createTitleMap();
    }

    /**
     * Keys are list positions; SettingsController.getTitle turns position 2, for example, into a
     * settings path for Datenschutzbestimmungen.
     */
    public static HashMap<Integer, String> createTitleMap() {
        HashMap<Integer, String> map = new HashMap<>();
        map.put(0, "Hilfe & FAQ");
        map.put(1, "Feedback");
        map.put(2, "Datenschutzbestimmungen");
        map.put(3, "Lizenshinweise");
        map.put(4, "Impressum");
        return map;
    }

    @Override
    public void onDestroy() {
        //unused
    }

    @Override
    public void openSubFragment(int itemPosition) {
        // Removing the old page first keeps at most one child with this tag, so a later removal by
        // tag hits the right one.
        closeSubFragment();
        setActiveSubFragment(itemPosition);
        SettingsDetailFragment settingsDetailFragment = SettingsDetailFragment.newInstance(itemPosition);
        FragmentHelper.addChildFragment(fragment, settingsDetailFragment, "mega://settings_sub", R.id.root);
    }

    @Override
    protected boolean closeSubFragment() {
        if (activeSubFragment != -1) {
            FragmentHelper.removeChildFragmentByTag(fragment, "mega://settings_sub");
            // Executed right away so the removal has finished before a new child with the same tag
            // is added.
            FragmentHelper.executePendingActivityTransactions(activity);

            final int defaultSubFragment = getDefaultIndex();
            setActiveSubFragment(defaultSubFragment);
            if (defaultSubFragment != -1) {

                SettingsDetailFragment settingsDetailFragment = SettingsDetailFragment.newInstance(defaultSubFragment);
                FragmentHelper.addChildFragment(fragment, settingsDetailFragment, "mega://settings_sub", R.id.root);
            }
            // Whatever default was opened, the index ends at -1; with the MyVideo default of -1
            // the page simply closes and true is returned.
            activeSubFragment = -1;

            return true;
        }
        return false;
    }

    private void trackSelection(int itemPosition) {
        LegacyTrackingUtils.trackSettings(activity, itemPosition, fragment, null);
        ScreenTracking.trackScreenWithMode(activity, null, itemPosition);
    }
}
