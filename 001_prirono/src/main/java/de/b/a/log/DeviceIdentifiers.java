package de.b.a.log;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Device identifiers gathered by this class:
 *
 * i.)  advertising id (Google Play services)
 * ii.) installation id
 * iii.)imei
 * iv.) androidid
 * v.)  wifi address
 *
 * iii - v are only gathered if:
 * - the Google Play services libs are linked but Google Play services are not found on the device
 * - DeviceIdSettings.getEnabled() returns true
 *
 * all identifiers are encoded using md5.
 */
public final class DeviceIdentifiers {
    private static final String TAG = DeviceIdentifiers.class.toString();
    public final Map<String, String> identifiers;

    /**
     *  Collects the identifiers used to build the participant url.
     *
     * @param context the context used to retrieve device identifiers.
     */
    public DeviceIdentifiers(final Context context) {
        // First means the library classes are linked, later that the status check returned 0.
        boolean gpsPresent = false;

        boolean isLogOtherIdentsAllowed = false;

        final PackageManager pm = context.getPackageManager();
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        final Map<String, String> ids = new HashMap<String, String>();

        // Added whenever it could be read, regardless of Play services.
        String installationId = InstallationId.getInstallationId(context);
        if (installationId != null) {
            ids.put("installationId", Md5.md5Hex(installationId));
        }

        // If Google Play services is available, get the Google Advertising ID.

        try {
            // Looking the class up by name first means the direct calls below run only when the
            // library is linked.
            Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
            gpsPresent = true;
        } catch (ClassNotFoundException e) {
            // No Google Play Services available on this platform.
        }

        if (gpsPresent) {
            Logger.debug(TAG, "Google play services libs are linked");

            // 0: Google Play services are available
            gpsPresent = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == 0;
            if (gpsPresent) {
                Logger.debug(TAG, "Google play services found on device.");
                try {
                    // Add the Advertising ID unless ad tracking is limited.
                    final AdvertisingIdClient.Info aid = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (!aid.isLimitAdTrackingEnabled()) {
                        final String googleAdId = aid.getId();
                        if (googleAdId != null) {
                            final String googleMD5ID = Md5.md5Hex(googleAdId);
                            ids.put("advertisingIdentifier", googleMD5ID);
                            Logger.debug(TAG, "Advertising ID: " + googleMD5ID);
                        } else {
                            Logger.debug(TAG, "Advertising ID is unavailable.");
                        }
                    }
                } catch (Exception e) {
                    // Error while retrieving the Advertising ID from Google Play services.
                    Logger.error(TAG, e.toString() + " while retrieving advertising id: " + e.getMessage());
                }
            } else {
                int errorCode = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
                // 2: Google Play services are present but outdated, device ids are not added then
                if (errorCode != 2) {
                    // Google Play Services is not available entirely.
                    Logger.debug(TAG, "Google play services not found on device. Advertising ID will not be logged.");
                    // Reached only when the libs are linked and the status is neither 0 nor 2;
                    // without the libs this stays false, so no hardware ids are added.
                    isLogOtherIdentsAllowed = true;
                }
            }
        }

        // Adds the device identifiers
        if ((!gpsPresent && isLogOtherIdentsAllowed) || DeviceIdSettings.getEnabled()) {
            if (DeviceIdSettings.getEnabled()) {
                Logger.debug(TAG, "Device id's are enabled and will also be logged.");
            } else {
                Logger.debug(TAG, "Logging device id's because google play services are not installed on the device.");
            }

            final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId != null) {
                ids.put("androidId", Md5.md5Hex(androidId));
            }

            try {
                // Any result but PERMISSION_DENIED counts as granted; a SecurityException from
                // getDeviceId is caught below.
                if (pm.checkPermission("android.permission.READ_PHONE_STATE", context.getPackageName()) != PackageManager.PERMISSION_DENIED) {
                    final String imei = tm.getDeviceId();
                    if (imei != null) {
                        ids.put("imei", Md5.md5Hex(imei));
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG, e.toString() + " while retrieving device id: " + e.getMessage());
            }

            try {
                if (pm.checkPermission("android.permission.ACCESS_WIFI_STATE", context.getPackageName()) != PackageManager.PERMISSION_DENIED) {
                    // A null WifiManager or connection info ends in an exception caught below.
                    String wifiMac = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
                    if (wifiMac != null) {
                        ids.put("wifiMac", Md5.md5Hex(wifiMac));
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG, e.toString() + " while retrieving wlan mac: " + e.getMessage());
            }

        }

        // Read-only; holds anything from none to all five entries, depending on device state.
        identifiers = Collections.unmodifiableMap(ids);
    }

}
