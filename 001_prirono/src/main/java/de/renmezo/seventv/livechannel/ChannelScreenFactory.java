/*
 * Screen factory that builds the live-channel controls fragment from a default screen and a
 * content screen.
 */
package de.renmezo.seventv.livechannel;

import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.composers.ScreenFactoryBase;

public class ChannelScreenFactory extends ScreenFactoryBase {
    @Override
    public BaseScreenModelFragment composeWith(Screen defaultScreen, Screen contentScreen) {
        return LiveChannelFragment.create(defaultScreen, contentScreen);
    }
}
