/*
 * Supplies an endpoint URL and the POST method through two overrides of org.a.a.a.b;
 * ApiRequestTask.buildClient passes a new instance to its client builder.
 */
package de.renmezo.seventv.user.oauth;

import android.content.Context;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.obvovan.myvideo.R;

public class AccessTokenRequest extends org.a.a.a.b {
    private final Context context;

    public AccessTokenRequest(Context context) {
        this.context = context;
    }


    @Override
    public String CI() {
        // The two resources are joined with no separator between them, so any slash must be part
        // of the resource text.
        String url = context.getString(R.string.oauth_base_url) + context.getString(R.string.oauth_url_part_token);
        DebugingUtils.i(getClass().getSimpleName(), "MegaAPi getAccessTokenEndpoint, url=" + url);
        return url ;    }

    @Override
    public org.a.d.j CJ() {
        return org.a.d.j.POST;
    }
}
