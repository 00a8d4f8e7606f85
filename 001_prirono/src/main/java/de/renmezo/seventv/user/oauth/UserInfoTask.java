/*
 * Fetches the current user's data using two parameters and copies the status and user id from the
 * response body into UserManager. It plugs into ApiRequestTask through the parameter count, the
 * request, and the success and failure hooks. A 401 answer starts a refresh with the second
 * parameter. When no callback was given, a fallback callback logs the user out if that refresh
 * fails.
 */
package de.renmezo.seventv.user.oauth;

import android.content.Context;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.renmezo.seventv.user.UserManager;

import java.net.HttpURLConnection;

public class UserInfoTask extends ApiRequestTask {

    public UserInfoTask(Context context, RequestCallback requestCallback) {
        super(context, requestCallback);
    }

    @Override
    protected int getParameterCount() {
        return 2;
    }

    @Override
    protected org.a.d.g performRequest(String... params) {
        // Both parameters are kept in the tokens array so that onFailure can pass tokens[1] to the
        // refresher. getParameterCount reports these two.
        tokens[0] = new org.a.d.i(params[0], "");
        tokens[1] = new org.a.d.i(params[1], "");

        return fetchUser(buildClient());
    }

    @Override
    protected void onFailure(int source) {
        DebugingUtils.d(getClass().getName(), "couldn't get user with code: " + source);
        switch (source) {
            // Only 401 is acted on; any other failure code is just logged.
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                if (callback == null) {
                    // The fallback is stored in the callback field, so it is reused if this task
                    // handles another 401.
                    callback = new RequestCallback() {

                        @Override
                        public void onSuccess() {
                            DebugingUtils.d(getClass().getName(), "could refresh tokens after 401");
                        }

                        @Override
                        public void onFailure() {
                            DebugingUtils.d(getClass().getName(), "could NOT refresh tokens after 401");
                            UserManager.getInstance().logout();
                        }
                    };
                }
                TokenRefresher.refreshWithToken(context, tokens[1], callback);
                break;

            default:
                break;
        }
    }

    @Override
    protected void handleSuccess(org.a.d.g response) {
        DebugingUtils.d(getClass().getName(), "could get user");
        // The status and the id are both parsed from the same body string.
        String responseBody = response.getBody();
        UserManager.getInstance().setUserStatus(extractStatus(responseBody));
        UserManager.getInstance().setUserId(extractUid(responseBody));
    }
}
