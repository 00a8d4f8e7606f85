/*
 * Checks, under Robolectric, which callbacks an anonymous AbstractNetworkChangeReceiver subclass
 * gets from two connectivity broadcasts. The first is sent with a connected Wi-Fi network set as
 * active and no mobile network, the second with no active network. Each callback appends a line to
 * a shared list, and one string comparison at the end pins both the calls and their order.
 */
package net.selsavik.android.lib.datadownloading.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AbstractNetworkChangeReceiverTest {

	/**
	 * Callbacks append here in the order they run, and the assertion compares the whole list as a
	 * single string.
	 */
	private final List<String> calls = new ArrayList<String>();

	@Test
	public void reportsTheNetworksOnAConnectivityBroadcast() {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// Wi-Fi is registered for its type and also made the active network, while mobile is null,
		// so the first broadcast should report wifi true and mobile false.
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(manager).setActiveNetworkInfo(wifi);
		context.registerReceiver(new AbstractNetworkChangeReceiver() {
			@Override
			public void onWifiChanged(boolean available) {
				calls.add("wifi " + available);
			}

			@Override
			public void onNetworkChanged(boolean available) {
				calls.add("network " + available);
			}

			@Override
			public void onNetworkChanged(boolean available, boolean availableWifi, boolean availableMobile) {
				calls.add("networks " + available + " " + availableWifi + " " + availableMobile);
			}
		}, AbstractNetworkChangeReceiver.getIntentFilter());

		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Runs the queued broadcast on the main looper, so the receiver has handled it before the
		// network state is changed for the second broadcast.
		shadowOf(Looper.getMainLooper()).idle();
		// With no active network the second broadcast yields "network false" and "wifi false", and
		// the expected list has no three-argument entry for it.
		shadowOf(manager).setActiveNetworkInfo(null);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("[network true, wifi true, networks true true false, network false, wifi false]", calls.toString());
	}
}
