/*
 * Pairs a media URI with a type string; only the URI can be replaced later.
 */
package de.obvovan.vap;

import android.net.Uri;

public class MediaFile {
	private Uri uri;
	private String type;
	
	public MediaFile(Uri uri, String type) {
		this.uri = uri;
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public Uri getUri() {
		return uri;
	}
	
	public void setUri(Uri uri){
		this.uri = uri;
	}
}
