package de.renmezo.seventv.livechannel;

import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.screens.BaseScreenFragment2;
import de.renmezo.seventv.screens.composers.ScreenFactoryBase;

/**
 * Live channel screens always build a LiveChannelFragment from both given screens.
 */
public class ChannelScreenFactory extends ScreenFactoryBase {
    @Override
    public BaseScreenFragment2 composeWith(Screen defaultScreen, Screen contentScreen) {
        return LiveChannelFragment.create(defaultScreen, contentScreen);
    }
}
