package prirono.osa2.listeners;

import prirono.session.ClientInfo;

/**
 * Receives the user meta data of a stream.
 */
public interface UMetaDataListener {
	/**
	 * Each item arrives with its type, its data and the related ClientInfo.
	 */
	void gotUMetaData(String type, String data, ClientInfo clientInfo);
}
