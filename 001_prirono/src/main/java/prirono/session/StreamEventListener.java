/*
 * One listener type that joins the configuration, stream info, playback, time info, user metadata
 * and stream signal listeners, and adds a name, value lookup by attribute, raw command events and
 * play events.
 */
package prirono.session;

import prirono.xml.XmlNode;
import prirono.osa2.listeners.MultiStreamInfoListener;
import prirono.osa2.listeners.PlaybackListener;
import prirono.osa2.listeners.StreamConfigurationListener;
import prirono.osa2.listeners.StreamInfoListener;
import prirono.osa2.listeners.StreamSignalListener;
import prirono.osa2.listeners.TimeInfoListener;
import prirono.osa2.listeners.UMetaDataListener;

public interface StreamEventListener extends StreamConfigurationListener, MultiStreamInfoListener, StreamInfoListener, PlaybackListener, TimeInfoListener, UMetaDataListener, StreamSignalListener {
	public String getName();
	public boolean handleEvent(final String cmd, final XmlNode ev);
	public void onPlayEvent(ListenInfoSession info);
	public String getValue(String attribute); 

	/**
	 * Redeclared from UMetaDataListener with the ClientInfo parameter.
	 */
	@Override
	void gotUMetaData(String name, String data, ClientInfo cb);
	
}
