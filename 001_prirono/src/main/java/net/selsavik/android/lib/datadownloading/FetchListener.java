package net.selsavik.android.lib.datadownloading;

import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

/**
 * Receives the outcome of a fetch; error results arrive through the same callback as successful
 * downloads.
 */
public interface FetchListener {

	/**
	 * When the download has been finished, this method is invoked by the
	 * Fetcher.
	 * 
	 * @param response
	 *            the communication result (successful download or error)
	 */
	public void onFetchDataFinished(CommunicationEvent response);

}
