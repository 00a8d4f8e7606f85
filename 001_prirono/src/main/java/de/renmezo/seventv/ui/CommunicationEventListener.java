/*
 * Static entry point for communication events; the handler body is empty, so calls have no effect.
 */
package de.renmezo.seventv.ui;

import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

public class CommunicationEventListener {
	private static final String TAG = CommunicationEventListener.class.getSimpleName();

	public static void onCommunicationEvent(CommunicationEvent event) {
	}
}
