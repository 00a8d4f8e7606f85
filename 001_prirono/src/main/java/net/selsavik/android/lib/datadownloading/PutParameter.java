/*
 * Describes a PUT request: the form map is copied and stored as multipart form data for the body,
 * and the request is an HttpPut on the current URL.
 */
package net.selsavik.android.lib.datadownloading;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;

public class PutParameter extends DownloadParameters {
	private HashMap<String, String> putParams;

	public PutParameter() {
		super.httpMethod = "PUT";
        super.httpMethodName = "PUT";
	}

	public HashMap<String, String> getPutParams() {
		return putParams;
	}
	
	
	@Override
	public void setParams(Map<String, String> params) {
		// The form goes into the body, not the query, as a POST's does.
		putParams = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
		// With a null fetcher no standard fetcher params are merged; values join any form data
		// already stored.
		setMultipartFormData(null, putParams);
	}

	@Override
	public String getHttpMethod() {
		return "PUT";
	}
	
	@Override
	public String getHttpMethodName() {
		return "PUT";
	}
	
	@Override
	public HttpUriRequest getRequest() {
		HttpUriRequest newRequest = new HttpPut(URI.create(getUrl()));
	    
	    return newRequest;
	}
}
