package com.selsavik.androidstdlib.utils.distance;

import android.content.Context;
import android.location.Location;

import com.selsavik.androidstdlib.R;
import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.androidstdlib.utils.StringUtils;

import java.util.UnknownFormatConversionException;

/**
 * Some stuff to calculate and format positions and distances.
 * 
 */
public class LocationUtils {

	public static final int MAX_LAT = 90;
	public static final int MAX_LNG = 180;
	public static final int MIN_LNG = -180;
	public static final int MIN_LAT = -90;
	public static final int ONE_KILOMETER = 1000;

	public static final String NO_DISTANCE = "-"; // String representation of a non numerical
													// distance

	/**
	 * Calculate the distance between two locations in meter.
	 * 
	 * @param latA
	 *            latitude of location A
	 * @param lngA
	 *            longitude of location A
	 * @param latB
	 *            latitude of location B
	 * @param lngB
	 *            longitude of location B
	 * @return the distance in meter between the two locations
	 */
	public static float calculateDistance(double latA, double lngA, double latB, double lngB) {
		return calculateDistance(createLocation(latA, lngA),
				createLocation(latB, lngB));
	}

	/**
	 * Calculate the distance between two locations in meter.
	 * 
	 * @param locationA
	 *            the location A
	 * @param locationB
	 *            the location B
	 * @return the distance between the two locations in meter or {@link Float#NaN} if the given
	 *         locations are null.
	 * @see Location#distanceTo(Location)
	 */
	public static float calculateDistance(Location locationA, Location locationB) {

		// If either location is null, the result is NaN instead of an exception, and the
		// getDistance methods render NaN as NO_DISTANCE.
		if (locationA != null && locationB != null) {
			return locationA.distanceTo(locationB);
		}
		
		return Float.NaN;
	}

	/**
	 * Calculate the distance between two locations in meter.
	 * 
	 * @param locationA
	 *            the location A
	 * @param latB
	 *            latitude of location B
	 * @param lngB
	 *            longitude of location B
	 * @return the distance between the two locations in meter
	 * @see Location#distanceTo(Location)
	 */
	public static float calculateDistance(Location locationA, double latB, double lngB) {
		// A null locationA passes through to the two-location overload, which returns NaN.
		return calculateDistance(locationA, createLocation(latB, lngB));
	}

	/**
	 * Calculate the distance between two locations in kilometer.
	 * 
	 * @param latA
	 *            latitude of location A
	 * @param lngA
	 *            longitude of location A
	 * @param latB
	 *            latitude of location B
	 * @param lngB
	 *            longitude of location B
	 * @return the distance between two given locations in kilometer
	 */
	public static float calculateDistanceInKilometer(double latA, double lngA, double latB,
			double lngB) {
		// A NaN distance from null input stays NaN after the division, so callers still see "no
		// distance".
		return calculateDistance(latA, lngA, latB, lngB) / (float) ONE_KILOMETER;
	}

	/**
	 * Construct a {@link Location} Object from two coordinates.
	 * 
	 * @param lat
	 *            the latitude
	 * @param lng
	 *            the longitude
	 * @return a new {@link Location} built from the given parameters. The provider is
	 *         "CONSTRUCTED_LOCATION_PROVIDER"
	 */
	public static Location createLocation(double lat, double lng) {
		// Only latitude and longitude are set, so distanceTo relies on coordinates alone; the
		// provider name just labels the object.
		Location location = new Location("CONSTRUCTED_LOCATION_PROVIDER");
		location.setLatitude(lat);
		location.setLongitude(lng);

		return location;
	}

	/**
	 * Format a distance retrieved by
	 * {@link LocationUtils#calculateDistance(Location, double, double)} by
	 * {@link LocationUtils#insertDistance(Context, int, float)}.
	 * 
	 * @param context
	 *            to get the format strings.
	 * @param distanceInMeter
	 *            retrieved by {@link LocationUtils#calculateDistance(Location, double, double)}.
	 *            Can be {@link Float#NaN}.
	 * @return a human readable String of the distance
	 */
	public static String getDistance(Context context, float distanceInMeter) {

		// no distance
		if (Float.isNaN(distanceInMeter)) {
			// A NaN distance would never satisfy the comparisons below, so it is handled first.
			return NO_DISTANCE;
		}

		float distance = distanceInMeter;

		// negative distance. should not happen
		if (distance < 0) {
			return NO_DISTANCE;
		}

		// meter
		int formatID = R.string.distance_meter;

		// kilometer
		if (distance > ONE_KILOMETER) {
			formatID = R.string.distance_kilometer;
			distance = (distance / (float) ONE_KILOMETER);
		}

		return insertDistance(context, formatID, distance);
	}

	/**
	 * Format a distance between the reference location and the given destination by
	 * {@link LocationUtils#insertDistance(Context, int, float)}.
	 * 
	 * @param context
	 *            to get the format strings.
	 * @param location
	 *            the reference location. Can be <code>null</code>.
	 * @param desLat
	 *            latitude of the destination point
	 * @param desLng
	 *            longitude of the destination point
	 * @return a human readable String of the distance between the reference point and the
	 *         destination point
	 */
	public static String getDistance(Context context, Location location, double desLat, double desLng) {
		return getDistance(context, calculateDistance(location, desLat, desLng));
	}

	/**
	 * Format a distance retrieved by
	 * {@link LocationUtils#calculateDistance(Location, double, double)} by
	 * {@link LocationUtils#insertDistance(Context, int, float)}.
	 * 
	 * @param context
	 *            to get the format strings.
	 * @param distanceInMeter
	 *            retrieved by {@link LocationUtils#calculateDistance(Location, double, double)}.
	 *            Can be {@link Float#NaN}.
	 * @return a short human readable String of the distance (e.g. 100 m, 1 km)
	 */
	public static String getDistanceShort(Context context, float distanceInMeter) {

		// no distance
		if (Float.isNaN(distanceInMeter)) {
			return NO_DISTANCE;
		}

		float distance = distanceInMeter;
		// Unlike getDistance, this method has no negative check, so a negative input is formatted
		// as a negative number of meters.
		int formatID = R.string.distance_meter_short;
		if (distance > ONE_KILOMETER) {
			formatID = R.string.distance_kilometer_short;
			distance = (distance / (float) ONE_KILOMETER);
		}

		return insertDistance(context, formatID, distance);
	}

	/**
	 * Format a distance between the reference location and the given destination by
	 * {@link LocationUtils#insertDistance(Context, int, float)}.
	 * 
	 * @param context
	 *            to get the format strings.
	 * @param location
	 *            the reference location. Can be <code>null</code>.
	 * @param desLat
	 *            latitude of the destination point
	 * @param desLng
	 *            longitude of the destination point
	 * @return a short human readable String of the distance between the reference point and the
	 *         destination point (e.g. 100 m, 1 km)
	 */
	public static String getDistanceShort(Context context, Location location, double desLat,
			double desLng) {
		return getDistanceShort(context, calculateDistance(location, desLat, desLng));
	}

	/**
	 * Insert a distance into the format string denoted by the given ID.
	 * 
	 * @param context
	 *            to get the format strings.
	 * @param formatID
	 *            the resource ID of the string to search
	 * @param distance
	 *            the distance to insert into the formatting string
	 * @return a string with correctly inserted distance or "-" if somehow a distance with unit
	 *         could not be created
	 */
	private static String insertDistance(Context context, int formatID, float distance) {

		// The format comes from the context's resources, so context must be non-null.
		String format = context.getResources().getString(formatID);
		if (StringUtils.isEmpty(format)) {
			// This returns a literal that matches NO_DISTANCE's current value.
			return "-"; // empty format string
		}

		try {
			// Rounding happens before formatting, so the format strings must take an integer
			// conversion such as %d; a float conversion would throw
			// IllegalFormatConversionException, which is not caught here. Example: 1.6 km becomes
			// 2, and 999.5 m becomes 1000.
			int integer = Math.round(distance);
			return String.format(format, integer);
		} catch (UnknownFormatConversionException e) {
			DebugingUtils.e(LocationUtils.class.getSimpleName(), "Argh not a format string "
					+ format, e);
		}

		return NO_DISTANCE;
	}

	/**
	 * Check the upper and lower bounds for latitude coordinates and adjusts the parameter to them
	 * if necessary.
	 * 
	 * @param lat
	 *            the latitude
	 * @return the adjusted latitude if upper or lower bound is exceeded
	 */
	public static double adjustBoundsLat(double lat) {
		// A NaN latitude fails both comparisons and is returned unchanged.
		if (lat < MIN_LAT) {
			lat = MIN_LAT;
		} else if (lat > MAX_LAT) {
			lat = MAX_LAT;
		}
		return lat;
	}

	/**
	 * Check the upper and lower bounds for longitude coordinates and adjusts the parameter to them
	 * if necessary.
	 * 
	 * @param lng
	 *            the longitude
	 * @return the adjusted longitude if upper or lower bound is exceeded
	 */
	public static double adjustBoundsLng(double lng) {
		// Values are clamped, not wrapped, so 190 becomes 180 rather than -170. A NaN longitude is
		// returned unchanged.
		if (lng < MIN_LNG) {
			lng = MIN_LNG;
		} else if (lng > MAX_LNG) {
			lng = MAX_LNG;
		}
		return lng;
	}
}
