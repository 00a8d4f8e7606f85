/*
 * Lists each supported media format with a numeric id and the type string that getType returns.
 */
package de.obvovan.vap;

public enum MediaFormat {
	TYPE_VIDEO_MP4(0, "video/mp4"),
	TYPE_VIDEO_M3U8(1, "mobile/m3u8");

	private int typeId;
	private String mimeType;
	
	MediaFormat(int typeId, String mime) {
		this.mimeType = mime;
		this.typeId = typeId;
	}
	
	public String getType() {
		return mimeType;
	}
}
