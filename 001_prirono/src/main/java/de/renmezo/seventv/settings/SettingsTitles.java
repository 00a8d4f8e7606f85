/*
 * Holds a fixed, read-only map from settings positions 0 to 8 to their German titles; other keys
 * return null, and any attempt to modify it throws UnsupportedOperationException.
 */
package de.renmezo.seventv.settings;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SettingsTitles {

    public static final Map<Integer, String> TITLES;

    static {
        Map<Integer, String> builder = new HashMap<>();
        builder.put(0, "Abodetails");
        builder.put(1, "Hilfe & FAQ");
        builder.put(2, "Feedback");
        builder.put(3, "Guided Tour");
        builder.put(4, "Benachrichtigungen");
        builder.put(5, "Nutzungsbedingungen");
        builder.put(6, "Datenschutzbestimmungen");
        builder.put(7, "Lizenshinweise");
        builder.put(8, "Impressum");

        TITLES = Collections.unmodifiableMap(builder);
    }
}
