/*
 * Sends a POST request to the OAuth base URL joined with the mail path and the bearer token given
 * as the first parameter. The request runs on the AsyncTask background thread and yields an HTTP
 * status code. handleResponse turns that code into a success or failure callback on the UI thread.
 * A missing token, a malformed URL or an I/O error each yield 400.
 */
package de.renmezo.seventv.user.oauth;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.obvovan.myvideo.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ConfirmMailTask extends AsyncTask<String, Void, Integer> {

    private final Context context;
    private RequestCallback callback;

    public ConfirmMailTask(Context context, RequestCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(String... params) {
        return requestConfirmation(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        handleResponse(result);
    }

    protected Integer requestConfirmation(String... params) {
        // 400 is the fallback, so a null, empty or missing first parameter fails without sending
        // any request.
        int result = HttpURLConnection.HTTP_BAD_REQUEST;

        if ((params != null) && (params.length >= 1) && !TextUtils.isEmpty(params[0])) {
            final String bearerToken = params[0];

            HttpURLConnection conn = null;

            try {
                // The token is appended to the mail path as is. The log line below prints the URL
                // without it.
                String confirmationUrlString = context.getString(R.string.oauth_base_url) + context.getString(R.string.oauth_url_part_mail) + bearerToken;

                final URL confirmationUrl = new URL(confirmationUrlString);
                DebugingUtils.i(getClass().getSimpleName(), "ConfirmationTask - url=" + context.getString(R.string.oauth_base_url) + context.getString(R.string.oauth_url_part_mail));
                conn = (HttpURLConnection) confirmationUrl.openConnection();
                conn.setRequestMethod("POST");
                // The request has no body; getResponseCode sends it and blocks until the status
                // arrives.
                result = conn.getResponseCode();
            } catch (MalformedURLException e) {
                DebugingUtils.e(getClass().getSimpleName(), e.getMessage(), e);
                result = HttpURLConnection.HTTP_BAD_REQUEST;
            } catch (IOException e) {
                DebugingUtils.e(getClass().getSimpleName(), e.getMessage(), e);
                result = HttpURLConnection.HTTP_BAD_REQUEST;
            } finally {
                // Disconnect runs on success and on error alike, releasing the connection.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        return result;
    }

    protected void handleResponse(Integer result) {
        // 200 and 202 both count as success through the fall-through. Every other code, including
        // the 400 set above, goes to onFailure when a callback exists.
        switch (result) {
            case HttpURLConnection.HTTP_OK:
                //no break
            case HttpURLConnection.HTTP_ACCEPTED:
                callback.onSuccess();
                super.onPostExecute(result);
                break;
            default:
                if (callback != null) {
                    callback.onFailure();
                }
        }
    }

}
