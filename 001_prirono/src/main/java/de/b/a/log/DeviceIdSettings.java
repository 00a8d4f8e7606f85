package de.b.a.log;

/**
 * Device identifiers besides the advertising id are added if the Google Play services libs are
 * linked but Google Play services are not found on the device. If the following field is set to
 * true, they are added in any case.
 */
class DeviceIdSettings {

    /**
     * No setter exists, so this stays false unless changed here.
     */
    private static boolean enabled = false;

    public static boolean getEnabled() {
        return enabled;
    }

}
