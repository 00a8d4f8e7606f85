/*
 * Checks LocationUtils' distance text under Robolectric, so the app's real string resources are
 * used: a distance of a kilometre or more shows whole kilometres, a shorter one shows whole
 * metres, and a negative distance or one with no start location shows "-".
 */
package com.selsavik.androidstdlib.utils.distance;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationUtilsTest {

	@Test
	public void formatsDistancesWithTheStringResources() {
		Context context = RuntimeEnvironment.getApplication();
		// One degree of longitude on the equator is about 111 km, so this yields a kilometre-range
		// distance without writing the number by hand.
		float oneDegree = LocationUtils.calculateDistance(0, 0, 0, 1);

		assertEquals("111 km", LocationUtils.getDistance(context, oneDegree));
		assertEquals("111 km", LocationUtils.getDistanceShort(context, LocationUtils.createLocation(0, 0), 0, 1));
		// 999.4 m stays in the metre range and is shown without its fraction.
		assertEquals("999 m", LocationUtils.getDistance(context, 999.4f));
		assertEquals("-", LocationUtils.getDistance(context, -1f));
		// A null start location must give a distance that formats as "-", as the -1 just above
		// does.
		assertEquals("-", LocationUtils.getDistance(context, LocationUtils.calculateDistance(null, 0, 0)));
	}

	@Test
	public void formatsTheDistanceToADestinationWithFractionalDegrees() {
		Context context = RuntimeEnvironment.getApplication();

		assertEquals("33 km", LocationUtils.getDistance(context, LocationUtils.createLocation(52.5, 13.4), 52.2, 13.4));
		assertEquals("34 km", LocationUtils.getDistanceShort(context, LocationUtils.createLocation(52.5, 13.4), 52.5, 13.9));
	}
}
