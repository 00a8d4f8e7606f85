/*
 * Shows a server alert carried by a communication event through a test subclass of the alert
 * screen, then checks its title, message and buttons. The positive button is checked to open the
 * store page for the app's package. The calling activity is checked to be finishing afterwards. A
 * second call with the same event is checked to start no screen.
 */
package net.selsavik.android.lib.datadownloading.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.selsavik.android.lib.datadownloading.R;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerAlertScreenTest {

	/** An alert screen as an app writes one: its layout and the buttons of its error mode. */
	public static class AlertScreen extends ServerAlertScreen {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The layout is set after super.onCreate. It provides the title, message and button
			// ids the test reads.
			setContentView(R.layout.kw_dialog);
		}

		@Override
		protected void setErrorMode(ServerAlert alert) {
			// The positive button ends up on button1 and the negative one on button3. A null
			// listener is enough for the negative button because only its text is checked.
			setPositiveButton("Update", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openPlayStore();
				}
			});
			setNegativeButton("Later", null);
		}
	}

	@Test
	public void showsTheServerAlertOfAnEvent() {
		ServerAlert alert = new ServerAlert();
		alert.setTitle("Maintenance");
		alert.setMessage("Back soon");
		CommunicationEvent event = new CommunicationEvent();
		event.setResult(alert);
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

		// Passing true must leave the caller finishing.
		ServerAlertScreen.showServerAlert(caller, AlertScreen.class, event, true);
		Intent started = shadowOf(caller).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(AlertScreen.class, started).setup().get();
		((TextView) screen.findViewById(android.R.id.button1)).performClick();

		assertTrue(caller.isFinishing());
		assertEquals("Maintenance", ((TextView) screen.findViewById(android.R.id.title)).getText().toString());
		assertEquals("Back soon", ((TextView) screen.findViewById(android.R.id.message)).getText().toString());
		assertEquals("Later", ((TextView) screen.findViewById(android.R.id.button3)).getText().toString());
		// Clicking the positive button must have started an intent whose data is the market
		// details URI for this package.
		assertEquals("market://details?id=" + screen.getPackageName(),
				shadowOf(screen).getNextStartedActivity().getData().toString());
		// The same event must not open a second screen.
		ServerAlertScreen.showServerAlert(caller, AlertScreen.class, event, true);
		assertNull(shadowOf(caller).getNextStartedActivity());
	}
}
