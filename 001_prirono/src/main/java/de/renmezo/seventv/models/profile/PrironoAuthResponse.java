/*
 * Builds an auth result from a raw HTTP body and status: the constructor pulls "token" and
 * "optionstring" out of the JSON, and sanitize accepts the object only when both came out
 * non-empty.
 */
package de.renmezo.seventv.models.profile;

import android.text.TextUtils;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import net.selsavik.android.lib.datadownloading.model.SanitizableModel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PrironoAuthResponse extends SanitizableModel {

    private String token;

    private String optionString;

    private int code;

    public PrironoAuthResponse(String response, int httpCode) {
        // A missing or empty body forces code 400 whatever httpCode was, and leaves both strings
        // null, so sanitize then returns false.
        if(response == null || response.isEmpty()) {
            code = 400;
            return;
        }
        this.code = httpCode;
        try {
            JSONObject json = new JSONObject(response);
            token = json.getString("token");
            optionString = json.getString("optionstring");
        } catch (JSONException e) {
            // getString throws when a key is absent, so a body lacking "optionstring" keeps the
            // token already read; the error is only logged, and code stays httpCode.
            DebugingUtils.e(getClass().getSimpleName(), e.getMessage(), e);
        }
    }

    public int getCode() {
        return code;
    }

    public String getOptionString() {
        return optionString;
    }

    public String getToken() {
        return token;
    }

    @Override
    public boolean sanitize() {
        if(TextUtils.isEmpty(optionString) || TextUtils.isEmpty(token))
            return false;

        return true;
    }
}
