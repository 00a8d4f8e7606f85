package prirono.session;

import prirono.xml.XmlNode;

/**
 * Information about a particular client.
 */
public final class ClientInfo {
	private String version;
	private String tmpid;
	private String variant;
	private String platform;
	private String authuniq;
	private String branch;
	
	/**
	 * The temporary id assigned to the client.
	 */
	public String getTmpid() {
		return this.tmpid;
	}
		
	/**
	 * The argument order differs from the field order: branch comes second, ahead of tmpid.
	 */
	protected ClientInfo(String version, String branch, String tmpid, String variant, String platform, String authuniq) {
		this.version = version;
		this.tmpid = tmpid;
		this.variant = variant;
		this.platform = platform;
		this.authuniq = authuniq;
		this.branch = branch;
	}
	
	/**
	 * Builds a ClientInfo from the attributes of the given node. A null node gives null, and each
	 * missing attribute leaves its field null.
	 */
	protected static ClientInfo fromBundle(XmlNode cb) {
		if(cb == null) {
			return null;
		} else {
			return new ClientInfo(
					cb.getAttribute("version", null), cb.getAttribute("branch", null),  cb.getAttribute("tmpid", null), 
					cb.getAttribute("variant", null),  cb.getAttribute("platform", null), cb.getAttribute("authuniq", null));
		} 	
	}

	/**
	 * The Prirono client version string.
	 */
	public String getVersion() {
		return this.version;
	}
	/**
	 * The Prirono client variant string.
	 */
	public String getVariant() {
		return this.variant;
	}
	/**
	 * The Prirono client platform string.
	 */
	public String getPlatform() {
		return this.platform;
	}

	@Override
	public String toString() {
		// Prints the fields in constructor order, and null fields show as "null".
		return "ClientInfo: {" + version +"," + branch + "," + tmpid + "," + variant + "," + platform + "," + authuniq + "}";
	}

	/**
	 * The Prirono client authentication unique string.
	 */
	public String getAuthuniq() {
		return this.authuniq;
	}

	public String getBranch() {
		return this.branch;
	}
	
}
