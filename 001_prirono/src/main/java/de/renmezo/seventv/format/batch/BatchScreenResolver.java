package de.renmezo.seventv.format.batch;

import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.composers.ScreenFactoryBase;

/**
 * Composer that creates a SushiBarFragment for a format and column.
 */
public class BatchScreenResolver extends ScreenFactoryBase {

    /**
     * Both screens go straight to the fragment factory; this resolver adds no logic of its own.
     */
    @Override
    public BaseScreenModelFragment composeWith(Screen format, Screen column) {
        return SushiBarFragment.newInstance(format, column);
    }
}
