/*
 * Creates the EPG screen fragment for a given Screen by delegating to EpgFragment.newInstance.
 */
package de.renmezo.seventv.epg;

import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.composers.ScreenFactory;

public class EpgFragmentFactory extends ScreenFactory {


    @Override
    public BaseScreenModelFragment compose(Screen screen) {

        return EpgFragment.newInstance(screen);
    }

   }
