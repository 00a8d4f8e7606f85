/*
 * Composes screens of this kind by wrapping each screen in a new VideoDetailFragment whose
 * arguments carry it.
 */
package de.renmezo.seventv.videodetail;

import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.composers.ScreenFactory;

public class VideoDetailScreenFactory extends ScreenFactory {

    @Override
    public BaseScreenModelFragment compose(Screen screen) {
        return VideoDetailFragment.newInstance(screen);
    }
}
