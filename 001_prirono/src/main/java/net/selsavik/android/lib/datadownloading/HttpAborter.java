package net.selsavik.android.lib.datadownloading;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * Lets the caller cancel a running download by handing back the request that opened its
 * connection.
 */
public interface HttpAborter {

	/**
	 * Aborts the currently executing download using the specified request
	 * defining the connection.
	 * 
	 * @param req
	 *            the request
	 */
	public void abortDownload(HttpUriRequest req);

}
