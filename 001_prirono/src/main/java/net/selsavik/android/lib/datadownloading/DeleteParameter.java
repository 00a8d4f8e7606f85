/*
 * A DownloadParameters variant fixed to HTTP DELETE: the constructor overwrites the inherited
 * method fields, both getters return "DELETE" regardless of those fields, and getRequest builds an
 * Apache HttpDelete from getUrl().
 */
package net.selsavik.android.lib.datadownloading;

import java.net.URI;
import java.util.HashMap;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpUriRequest;

public class DeleteParameter extends DownloadParameters {

	private HashMap<String, String> deleteParams;
	
	public DeleteParameter() {
		super();
		
		this.httpMethod = "DELETE";
		this.httpMethodName = "DELETE";
	}

	@Override
	public String getHttpMethod() {
		
		return "DELETE";
	}

	@Override
	public String getHttpMethodName() {
	
		return "DELETE";
	}

	public HashMap<String, String> getDeleteParams() {
	
		return deleteParams;
	}

	@Override
	public HttpUriRequest getRequest() {

		return new HttpDelete(URI.create(getUrl()));
	}
	
	

}
