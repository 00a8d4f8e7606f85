/*
 * Runs one request on an AsyncTask background thread and reports it on the main thread.
 * doInBackground hands the String[] to executeRequest, which checks the count against
 * getParameterCount and then calls the subclass's performRequest. onPostExecute passes the
 * returned org.a.d.g to dispatchResult, which chooses by its code between handleSuccess plus
 * callback.onSuccess, and callback.onFailure plus the onFailure hook. Subclasses use buildClient
 * and fetchUser inside performRequest, and they pass data to handleSuccess through the
 * per-instance tokens array.
 */
package de.renmezo.seventv.user.oauth;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.obvovan.myvideo.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public abstract class ApiRequestTask extends AsyncTask {

    protected final Context context;
    /**
     * Per-task slots: fetchUser passes slot 0 to the client, and subclasses fill both slots in
     * performRequest before handleSuccess saves their token strings.
     */
    protected org.a.d.i[] tokens = new org.a.d.i[2];
    /**
     * May be null; each use in dispatchResult checks for it.
     */
    protected RequestCallback callback = null;

    /**
     * Runs on the background thread; an org.a.b.a_2 thrown here becomes a 401 result in
     * executeRequest, while other exceptions are not caught there.
     */
    protected abstract org.a.d.g performRequest(String... params);

    protected abstract int getParameterCount();

    /**
     * Called after callback.onFailure, and only when the result itself is non-null.
     */
    protected abstract void onFailure(int responseCode);

    /*
     * ***************************************************************************************************
     * Constructor and super hooks
     * ***************************************************************************************************
     */
    public ApiRequestTask(Context context, RequestCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Callers hand execute a String[], as this cast expects.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        // Because this AsyncTask is raw, execute("a") would build an Object[] and this cast would
        // throw ClassCastException.
        return executeRequest((String[]) params);
    }

    @Override
    protected void onPostExecute(Object params) {
        dispatchResult((org.a.d.g) params);
    }

    /*
     * ***************************************************************************************************
     * network request layer
     * ***************************************************************************************************
     */
    protected org.a.e.b buildClient() {
        org.a.a.a_2 serviceBuilder = new org.a.a.a_2();
        serviceBuilder.a(new AccessTokenRequest(context));
        serviceBuilder.eb(context.getString(R.string.oauth_value_client_id));
        // The secret is passed only when its resource is non-empty; every call to buildClient
        // builds a new client.
        if (!TextUtils.isEmpty(context.getString(R.string.oauth_value_client_secret))) {
            serviceBuilder.ec(context.getString(R.string.oauth_value_client_secret));
        }
        serviceBuilder.ea(context.getString(R.string.oauth_value_redirect_uri));
        org.a.e.b client = serviceBuilder.LR();
        return client;
    }

    protected org.a.d.g executeRequest(String... params) {
        org.a.d.g response = null;
        // Null params or fewer than getParameterCount, e.g. an empty array for a count of 1, yield
        // a 400 without calling performRequest.
        if (params != null && params.length >= getParameterCount()) {
            try {
                response = performRequest(params);
            } catch (org.a.b.a_2 rx) {
                DebugingUtils.e(getClass().getSimpleName(), rx.getMessage(), rx);
                response = new org.a.d.g(HttpURLConnection.HTTP_UNAUTHORIZED); //hardcode auth error response
            }
        } else {
            response = new org.a.d.g(HttpURLConnection.HTTP_BAD_REQUEST); //hardcode illegal parameter response
        }
        return response;
    }

    protected org.a.d.g fetchUser(org.a.e.b client) {
        org.a.d.b request = new org.a.d.b(org.a.d.j.GET,
                context.getString(R.string.oauth_base_url) + context.getString(R.string.oauth_url_part_user));
        // tokens[0] must already hold the value set by this task's performRequest; on a fresh task
        // it is still null.
        client.a(tokens[0], request);
        return request.LY();
    }

    /*
     * ***************************************************************************************************
     * response parsing layer
     * ***************************************************************************************************
     */
    protected String getJsonString(String key, String raw) {
        String result = null;
        try {
            JSONObject object = new JSONObject(raw);
            // A missing key or unparsable text throws JSONException, which is logged and leaves
            // the result null.
            result = object.getString(key);
        } catch (JSONException e) {
            DebugingUtils.e(getClass().getSimpleName(), e.getMessage(), e);
        }
        return result;
    }

    protected String extractUid(String responseBody) {
        return TextUtils.isEmpty(responseBody) ? null : getJsonString("uid", responseBody);
    }

    protected String extractStatus(String responseBody) {
        return TextUtils.isEmpty(responseBody) ? null : getJsonString("status", responseBody);
    }

    protected abstract void handleSuccess(org.a.d.g response);

    /*
     * ***************************************************************************************************
     * result layer
     * ***************************************************************************************************
     */
    protected void dispatchResult(org.a.d.g response) {

        // Anything but code 200, including a null result, is a failure: e.g. a 401 from
        // executeRequest calls callback.onFailure and then onFailure(401).
        if (!isSuccess(response)) {
            if (callback != null) {
                callback.onFailure();
            }
            if (response != null) {
                onFailure(response.getCode());
            }
            return;
        }

        // handleSuccess runs first so anything it stores is in place before callback.onSuccess.
        handleSuccess(response);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    protected boolean isSuccess(org.a.d.g response) {
        // Only an exact 200 counts; 201 or 204 are treated as failures.
        return response != null && response.getCode() == HttpURLConnection.HTTP_OK;
    }
}
