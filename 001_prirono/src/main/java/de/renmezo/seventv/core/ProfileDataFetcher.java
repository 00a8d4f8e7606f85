/*
 * Sends profile-service requests with user credentials attached and recovers from expired tokens.
 * fetchData adds the usertoken, user-agent and Basic Authorization headers, adds a filterAppId
 * parameter to GET and DELETE requests, and wraps the listener in UnauthorizedRetryListener, so a
 * 401 triggers a token refresh and a retry. The access and refresh tokens are cached in fields and
 * lazily loaded from a private SharedPreferences file. saveTokens writes both tokens, and logout
 * clears that file.
 */
package de.renmezo.seventv.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.models.Configuration;
import de.renmezo.seventv.ui.ToastHelper;
import de.renmezo.seventv.user.UserManager;

import java.util.HashMap;
import java.util.Map;

import net.selsavik.android.lib.datadownloading.DataFetcher;
import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.model.DownloadResult;

import org.codehaus.jackson.type.TypeReference;

public class ProfileDataFetcher extends DataFetcher {

    // access_token stored in memory
    private String accessToken;
    // refresh_token stored in memory
    private String refreshToken;
    // app_id used to filter GET and DELETE requests
    private String appId;

    @Override
    public void fetchData(DownloadParameters downloadParameters) {
        // we're asuming that all calls to Profile Service needs authentication
        addAuthHeaders(downloadParameters, true);
        // addAppIdFilter must run before wrapping, because it reads the url and HTTP method and
        // may replace the params on this same object.
        addAppIdFilter(downloadParameters, downloadParameters.getUrl());
        // Wrapping comes last, so the parameters stored in the wrapper already carry the headers
        // and filter when a 401 queues them for retry.
        wrapListenerForUnauthorized(downloadParameters);

        super.fetchData(downloadParameters);
    }

    /**
     * This function will send a fetch data and add "Usertoken" header
     */
    public void fetchUnparsed(DownloadParameters downloadParameters, boolean includeAuth) {

        // The Authorization header is never added on this path; includeAuth only decides whether
        // the response skips parsing. No app id filter is applied here.
        addAuthHeaders(downloadParameters, false);
        if (includeAuth) {
            downloadParameters.addParameter("should_not_parse", true);
        }
        wrapListenerForUnauthorized(downloadParameters);
        super.fetchData(downloadParameters);
    }

    /**
     * This function will add the usertoken and user agent headers
     * and, if requested, the Basic Authorization header.
     */
    protected void addAuthHeaders(DownloadParameters downloadParameters, boolean includeAuth) {
        HashMap<String, String> headers = new HashMap<String, String>();
        // If no token has been saved, this sends "" as the usertoken.
        headers.put("usertoken", getAccessToken());
        headers.put("http.useragent", "gtm-oauth2 kw.MegaApp/1.0");

        if (includeAuth) {
            // The Base64 value is the basic_auth string resource. NO_WRAP prevents a line break
            // inside the header value.
            headers.put("Authorization", "Basic " + Base64.encodeToString(getContext().getString(R.string.basic_auth).getBytes(), Base64.NO_WRAP));
        }

        downloadParameters.addHeaders(headers);
    }

    protected void addAppIdFilter(DownloadParameters downloadParameters, String url) {
        String appId = getAppId();

        // The filter is skipped when there is no app id, no url, or when the url already contains
        // the id. For example, with app id 42, a GET to ".../users/me" gains filterAppId=42, while
        // a POST gets nothing.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(url) && !url.contains(appId)) {
            if ("GET".equals(downloadParameters.getHttpMethod()) || "DELETE".equals(downloadParameters.getHttpMethod())) {

                Map<String, String> params = downloadParameters.getParams();
                // The request may have no params yet, so a new map is created and set back on it.
                if (params == null) {
                    params = new HashMap<String, String>();
                }

                params.put("filterAppId", appId);
                downloadParameters.setParams(params);
            }
        }

    }

    /**
     * This wrapper will help us listen for failed calls with a 401 response.
     * On a 401 the tokens are refreshed and the request is retried.
     */
    protected void wrapListenerForUnauthorized(DownloadParameters downloadParameters) {
        UnauthorizedRetryListener unauthorizedRetryListener =
                new UnauthorizedRetryListener(downloadParameters.getFinishedListener(), context);
        downloadParameters.addParameter("ignoreFailedDownloads", true);
        downloadParameters.setFinishedListener(unauthorizedRetryListener);
        // This is set after the listener swap, so the stored parameters point at the wrapper;
        // retryPendingRequests unwraps it to reach the original listener.
        unauthorizedRetryListener.setCurrentParameters(downloadParameters);
    }

    @Override
    public void fetchData(String originalUrl, net.selsavik.android.lib.datadownloading.FetchListener listener, TypeReference typeReference) {
        // The TypeReference variant goes through the same overridden fetchData, so it gets the
        // same headers, filter and 401 handling.
        DownloadParameters downloadParameters = DownloadParameters.createDownloadParams(this, originalUrl, listener, typeReference);
        fetchData(downloadParameters);
    }

    public String getAccessToken() {
        // A non-empty token is cached in the field. An empty one is read from preferences again on
        // every call until saveTokens stores one.
        if (TextUtils.isEmpty(accessToken)) {
            accessToken = getPreferences().getString("key for access_token", "");
        }

        return accessToken;
    }

    /**
     * Asks UserManager to set the app config when appId is unset, so that a url or body built
     * before the fetch carries it too. This fetcher's appId only changes if that call reaches
     * setAppId.
     */
    public String getAppId() {
        if (TextUtils.isEmpty(appId)) {
            Configuration conf = AppComponent.getInstance().getConfiguration();
            // Without a configuration nothing is requested, and the method returns the still-unset
            // appId.
            if (conf != null) {
                UserManager.getInstance().setAppConfig(conf.getAppId(), conf.getProfileServiceApiVersion());
            }
        }
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public Context getContext() {
        return context;
    }

    public SharedPreferences getPreferences() {
        // Both tokens live in this per-package file, whose name is the package name plus
        // ".profile_service".
        return getContext().getSharedPreferences(getContext().getPackageName() + ".profile_service", Context.MODE_PRIVATE);
    }

    public String getRefreshToken() {
        if (TextUtils.isEmpty(refreshToken)) {
            refreshToken = getPreferences().getString("key for refresh_token", "");
        }

        return refreshToken;
    }

    @Override
    public DownloadResult handleResultStream(DownloadResult result) {
        // This mirrors CachingDataFetcher: a result flagged should_not_parse, for example from
        // fetchUnparsed, is returned raw.
        if (shouldNotParse(result)) {
            return result;
        }
        return super.handleResultStream(result);
    }

    public boolean hasAccessToken() {
        return !TextUtils.isEmpty(getAccessToken());
    }

    /**
     * Removes user tokens
     */
    public void logout() {
        // Nulling the fields makes the next getAccessToken reread the preferences, which are
        // cleared just below, so it yields "".
        accessToken = null;
        refreshToken = null;

        SharedPreferences.Editor editor = getPreferences().edit();
        // clear() removes every key in the profile_service file, not only the two tokens. commit()
        // writes synchronously.
        editor.clear();
        editor.commit();
        ToastHelper.showDebugToast(context, "User wurde ausgeloggt");
    }

    public void fetchWithUserToken(DownloadParameters downloadParameters) {
        HashMap<String, String> headers = downloadParameters.getHeaders();
        // This reads the field directly rather than getAccessToken, so it sends a token only if an
        // earlier call loaded or saved one. It adds no Authorization header, no app filter and no
        // 401 wrapper.
        headers.put("usertoken", accessToken);
        downloadParameters.addHeaders(headers);
        super.fetchData(downloadParameters);
    }

    @Override
    public void setApiIdentifier(String apiIdentifier) {
        super.setApiIdentifier(apiIdentifier);
    }

    public void saveTokens(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;

        SharedPreferences.Editor editor = getPreferences().edit();
        // The fields are updated first, so readers in this process see the new tokens even before
        // the synchronous commit finishes.
        editor.putString("key for access_token", accessToken);
        editor.putString("key for refresh_token", refreshToken);
        editor.commit();
    }
}
