/*
 * Builds a SushiBarFragment from the given format and column screens, exactly as
 * BatchScreenResolver does.
 */
package de.renmezo.seventv.format.batch;

import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.composers.ScreenFactoryBase;

public class BatchScreenResolverAlt extends ScreenFactoryBase {
    @Override
    public BaseScreenModelFragment composeWith(Screen format, Screen column) {
        return SushiBarFragment.newInstance(format, column);
    }
}
