/*
 * Builds the settings screen fragment for a screen model; every screen passed to compose yields a
 * new MyVideoSettingsFragment.
 */
package de.renmezo.seventv.settings;

import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.composers.ScreenFactory;

public class SettingsScreenFactory extends ScreenFactory {

    @Override
    public BaseScreenModelFragment compose(Screen screen) {
        return createSettingsFragment(screen);
    }

    public SettingsBaseFragment createSettingsFragment(Screen screen) {
        return MyVideoSettingsFragment.newInstance(screen);
    }

}
