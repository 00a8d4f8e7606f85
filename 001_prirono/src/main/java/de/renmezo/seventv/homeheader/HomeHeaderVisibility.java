/*
 * Returns true only for a HomeHeader screen with a non-empty screen-object list. Null, other
 * screen types and a null or empty list all give false.
 */
package de.renmezo.seventv.homeheader;

import de.renmezo.seventv.models.HomeHeader;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.ScreenObject;

import java.util.List;

public class HomeHeaderVisibility {
    public static boolean hasScreenObjects(Screen screen) {
        boolean result = false;
        if (screen != null && screen instanceof HomeHeader) {
            List<ScreenObject> screenObjects = ((HomeHeader) screen).getScreenObjects();
            result = screenObjects != null && !screenObjects.isEmpty();
        }
        return result;
    }
}
