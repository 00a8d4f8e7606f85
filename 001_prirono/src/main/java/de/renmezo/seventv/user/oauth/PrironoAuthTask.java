/*
 * Fetches a token and option string for one asset using the stored access token. requestAuth
 * either answers at once with two empty strings when no access token exists, or runs a task with
 * {accessToken, assetId}. The background step builds the query URL, opens an HttpURLConnection,
 * and wraps the status code and body in a PrironoAuthResponse. onPostExecute passes that to
 * deliverResult, which calls the callback only for a 200 response, so a null result or any other
 * code produces no callback at all.
 */
package de.renmezo.seventv.user.oauth;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.models.profile.PrironoAuthResponse;
import de.renmezo.seventv.user.UserManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Requests an Prirono auth token using the current user's access token.
 */
public class PrironoAuthTask extends AsyncTask {

    /**
     * May be null; both requestAuth and deliverResult check it.
     */
    protected TokenCallback callback;
    private final Context context;


    public static void requestAuth(Context context, String assetId, TokenCallback callback) {
        String accessToken = UserManager.getInstance().getAccessToken();
        // The empty-string answer is given synchronously on the caller's thread, before
        // requestAuth returns.
        if (TextUtils.isEmpty(accessToken)) {
            if (callback != null) {
                callback.onTokenResult("", "");
            }
        } else {
            new PrironoAuthTask(context, callback).execute(new String[]{accessToken, assetId});
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast needs a String[], as requestAuth supplies; separate string arguments to the raw
        // execute would arrive as an Object[].
        return requestPrirono((String[]) params);
    }

    @Override
    protected void onPostExecute(Object object) {
        deliverResult((PrironoAuthResponse) object);
    }


    /***************************************************************************************************
     Constructor
     ***************************************************************************************************/
    public PrironoAuthTask(Context context,
                        TokenCallback callback) {
        this.context = context;
        this.callback = callback;

    }



    /***************************************************************************************************
     network request layer
     ***************************************************************************************************/
    protected PrironoAuthResponse requestPrirono(String... params) {
        // This exception is not caught here, so it escapes doInBackground.
        if (params == null || params.length < 2) {
            throw new IllegalArgumentException("no vaild parameters");
        } else {
            String accessToken = params[0];
            String assetUid = params[1];
            String raw;
            int responseCode;
            try {
                URL url = new URL(buildUrl(accessToken, assetUid));
                // the query carries the access token, so only host and path are logged
                DebugingUtils.i(getClass().getSimpleName(), "PrironoTask - url=" + url.getHost() + url.getPath());
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                // The code is read first; for an error status getInputStream throws an
                // IOException, so e.g. a 401 ends up as a null result rather than a response with
                // that code.
                responseCode = con.getResponseCode();
                raw = readStream(con.getInputStream());
                return new PrironoAuthResponse(raw, responseCode);
            } catch (MalformedURLException e) {
                DebugingUtils.e(getClass().getSimpleName(), e.getMessage(), e);
            } catch (IOException e) {
                DebugingUtils.e(getClass().getSimpleName(), e.getMessage(), e);
            }
        }
        // Reached only after a caught exception.
        return null;
    }

    protected void deliverResult(PrironoAuthResponse result) {
        if (result != null && result.getCode() == HttpURLConnection.HTTP_OK) {
            if (callback != null) {
                callback.onTokenResult(result.getToken(), result.getOptionString());
            }
        }
    }

    /**
     * Yields base+endpoint?tokenParam=accessToken&authIdResource followed directly by the asset
     * id; no '=' is added after the auth-id resource, so whatever separator the asset id needs
     * comes from that resource text.
     */
    private String buildUrl(String accessToken, String assetUid) {
        return new StringBuilder()
                .append(context.getString(R.string.oauth_base_url_prirono)) // Base URL
                .append(context.getString(R.string.oauth_url_part_prirono_endpoint)) // Endpoint
                .append("?")
                .append(context.getString(R.string.oauth_param_access_token)) // Param authToken
                .append("=")
                .append(accessToken) // = authToken
                .append("&")
                .append(context.getString(R.string.oauth_param_auth_id)) // Param auth id
                .append(assetUid) // = auth id
                .toString();
    }

    private String readStream(InputStream is) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        String line = null;
        StringBuilder sb = new StringBuilder();
        // readLine drops line endings and each line gets '\n' appended, so non-empty output always
        // ends with a newline and an empty stream gives an empty string.
        while ((line = in.readLine()) != null) {
            sb.append(line + "\n");
        }
        if (in != null) {
            in.close();
        }
        return sb.toString();
    }

    /***************************************************************************************************
     callback interface
     ***************************************************************************************************/
    public interface TokenCallback {
        /**
         * response from auth endpoint, empty strings if there is no access token
         */
        public void onTokenResult(String token, String optionString);
    }
}
