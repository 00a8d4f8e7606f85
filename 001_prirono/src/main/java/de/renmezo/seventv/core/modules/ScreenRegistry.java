/*
 * Fills a caller-supplied map from screen type names to ScreenFactory instances, so that a screen
 * type string selects the factory that builds its fragment.
 */
package de.renmezo.seventv.core.modules;

import java.util.HashMap;

import de.renmezo.seventv.contentscreens.ContentScreenFactory;
import de.renmezo.seventv.landingscreens.LandingScreenFragment;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.composers.ScreenFactory;
import de.renmezo.seventv.settings.SettingsScreenFactory;

public class ScreenRegistry {

    public void registerScreens(HashMap<String, ScreenFactory> map) {
        // put replaces any existing factory under these three keys.
        map.put("BasicPage", new ContentScreenFactory());
        // The keys "settings_myvideo" and "LiveTV" are the screen types that the settings_myvideo
        // and live link strategies pass along.
        map.put("settings_myvideo", new SettingsScreenFactory());
        map.put("LiveTV", new ScreenFactory() {
            @Override
            public BaseScreenModelFragment compose(Screen screen) {
                return LandingScreenFragment.newInstance(screen);
            }
        });
    }
}
