package de.renmezo.seventv.settings;

import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.ui.FragmentHelper;

/**
 * global fragment finder for settings fragments.
 */
public class SettingsFragmentFinder {

    /**
     * global access to the active settings fragment.
     * @return active settings fragment of FragmentHelper.findFragment(...)
     */
    public static SettingsController.SettingsCallbacks findSettingsFragment(MegaActivity activity) {
        // The cast throws if another fragment class holds this tag.
        return (MyVideoSettingsFragment) FragmentHelper.findFragment(activity, "mega://settings_myvideo");
    }
}
