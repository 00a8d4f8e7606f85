/*
 * Builds the survey server URLs from the static serverUrl. The participant URL carries the encoded
 * app identifier and one participantIdentifier parameter per device identifier. It also carries a
 * back URL when some activity can open it.
 */
package de.b.a.log;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class InvitationUrlBuilder {

	/**
	 * The survey server; a setting, so a test can point it at a local server.
	 */
	public static String serverUrl = "https://survey.example/qds/v3";

	/**
	 * Build member Profile Url String for request.
	 * 
	 * @return complete Member Url String
	 */
	public static String buildParticipantUrl(Context context, DeviceIdentifiers identifiers) throws UnsupportedEncodingException {

		String participantProfileUrl = serverUrl
				+ "/participant?appIdentifier=<appidentifier>&libraryVersion=Android_1.3.1";

		String appidentifier = PreferenceStore.getString(context, "appIdentifier");
		participantProfileUrl = participantProfileUrl.replace("<appidentifier>", URLEncoder.encode(appidentifier, "UTF-8"));

		String devices = "";
		// Values are appended unencoded, in the map's iteration order. For example, appIdentifier
		// Demo and one hash h1 give
		// ...participant?appIdentifier=Demo&libraryVersion=Android_1.3.1&participantIdentifier=h1.
		for (String platformValue : identifiers.identifiers.values()) {
			devices +="&participantIdentifier=" + platformValue;
		}
		
		participantProfileUrl += devices;

		// add back url if an activity can handle it.
		String backUrl = PreferenceStore.getString(context, "appIdentifier").toLowerCase() + "://back";
		
		if (canHandleUrl(backUrl, context)){
			try {
				backUrl = URLEncoder.encode(backUrl, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} 
			participantProfileUrl = participantProfileUrl + "&backURL=" + backUrl;
		}
		Logger.debug(InvitationUrlBuilder.class.getCanonicalName(), participantProfileUrl);
		return participantProfileUrl;
	}

	private static boolean canHandleUrl(String url, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);

		// True when at least one installed activity can handle a VIEW intent for the URL.
		return list.size() > 0;
	}
	
	public static String getMeasureUrl() {
		return serverUrl + "/measure";
	}
}
