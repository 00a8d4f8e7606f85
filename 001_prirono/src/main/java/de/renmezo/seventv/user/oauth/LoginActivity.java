/*
 * Runs the login flow that fits the user's current status. A logged-in user (1) leaves at once
 * with RESULT_OK. A pending user (-1) sees a page built from the loaded pending texts, with links
 * to request a new confirmation email or to log out and start over. Any other status gets a
 * WebView showing the OAuth authorize URL. When that WebView is sent to a redirect carrying a
 * code, an AuthCodeTask exchanges it, and its callback finishes with RESULT_OK or calls
 * showFragment(20, null). Cookies are cleared on destroy, so each new login page starts without
 * old web session cookies.
 */
package de.renmezo.seventv.user.oauth;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaBaseActivity;
import de.renmezo.seventv.core.IconManager;
import de.renmezo.seventv.tracking.ScreenTracking;
import de.renmezo.seventv.ui.ToastHelper;
import de.renmezo.seventv.models.landings.LandingPageHelper;
import de.renmezo.seventv.models.landings.Landingpages;
import de.renmezo.seventv.models.landings.PendingLanding;
import de.renmezo.seventv.user.UserManager;

public class LoginActivity extends MegaBaseActivity {

    @Override
    public void onBackPressed() {
        // The result is set before finishing so the caller sees a cancellation. The fade-out
        // transition is applied after super has finished the activity.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_out, android.R.anim.fade_out);
    }

    public void trackScreen() {
        ScreenTracking.trackPause(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The null check covers layouts without the authorize WebView, such as the page skipped
        // when the activity finishes in onCreate.
        WebView webView = (WebView) findViewById(R.id.webview_authorize);
        if (webView != null) {
            webView.restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        WebView webView = (WebView) findViewById(R.id.webview_authorize);
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1: confirmation pending, 1: logged in
        switch (UserManager.getInstance().getStatus()) {
            case -1:
                showPendingPage();
                break;

            case 1:
                finishWithResultOk();
                break;

            default:
                showLoginPage();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // CookieSyncManager is created before CookieManager is used, as older Android versions
        // require. Removing all cookies drops any web login session held by the WebView.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    @Override
    protected void onStart() {
        super.onStart();
        trackScreen();
    }

    /**
     * Joins the base URL and the authorize path, then appends response type, client id and
     * redirect URI as query parameters. Each parameter name string is placed directly before its
     * value, so the name resource must carry its own "=".
     */
    private String buildAuthorizeUrl() {

        String oauthBaseUrl = getString(R.string.oauth_base_url);
        String oauthUrlPartAuthorize = getString(R.string.oauth_url_part_authorize);

        String paramResponseType = getString(R.string.oauth_param_response_type);
        String valueResponseType = getString(R.string.oauth_value_response_type_code);

        String paramClientId = getString(R.string.oauth_param_client_id);
        String valueClientId = getString(R.string.oauth_value_client_id);

        String paramRedirectUri = getString(R.string.oauth_param_redirect_uri);
        String valueRedirectUri = getString(R.string.oauth_value_redirect_uri);

        StringBuilder builder = new StringBuilder(oauthBaseUrl)
                .append(oauthUrlPartAuthorize)
                .append("?")
                .append(paramResponseType).append(valueResponseType).append("&")
                .append(paramClientId).append(valueClientId).append("&")
                .append(paramRedirectUri).append(valueRedirectUri);

        return builder.toString();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        webView.getSettings();

        webView.setBackgroundColor(getResources().getColor(R.color.grey_dark));
        // JavaScript is enabled for the authorize pages loaded in this WebView.
        settings.setJavaScriptEnabled(true);
    }

    private void finishWithResultOk() {
        setResult(RESULT_OK);
        finish();
    }

    // Exchanges the authorization code of an OAuth redirect; returns true if the url was handled.
    private boolean handleRedirect(String url) {
        boolean result = false;
        // Only URLs with "?code" and without "facebook" are taken; any other URL returns false, so
        // the WebView loads it itself. For "…/cb?code=abc&state=x", the split after "code=" gives
        // "abc&state=x", which is cut at "&" to "abc". For "…?code=abc#_=_", the "#_=_" suffix is
        // removed, giving "abc".
        if (url.contains("?code")) {
            if (!url.contains("facebook")) {
                String tmpCode = url.split("code=")[1];
                if (tmpCode.contains("&")) {
                    tmpCode = tmpCode.split("&")[0];
                }
                if (tmpCode.contains("#_=_")) {
                    tmpCode = tmpCode.replace("#_=_", "");
                }
                final String code = tmpCode;
                RequestCallback requestCallback = new RequestCallback() {

                    @Override
                    public void onSuccess() {
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure() {
                        // Cancel is set first. Fragment 20 is shown only while the activity is
                        // alive, because the task can complete after it has gone.
                        setResult(RESULT_CANCELED);
                        if (com.selsavik.androidstdlib.utils.ActivityUtils.isAlive(LoginActivity.this)) {
                            showFragment(20, null);
                        }
                    }
                };
                // The exchange runs asynchronously. Returning true stops the WebView from loading
                // the redirect URL meanwhile.
                new AuthCodeTask(getApplicationContext(), requestCallback).execute(new String[]{code});
                result = true;
            }
        }

        return result;
    }

    private void showLoginPage() {
        // setContentView must come first so the close button and WebView lookups below find their
        // views.
        setContentView(R.layout.act_login);

        setupCloseButton();

        WebView webView = (WebView) findViewById(R.id.webview_authorize);
        configureWebView(webView);
        // Every navigation inside the WebView passes through handleRedirect, and a true result
        // cancels that load.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                DebugingUtils.i("OAUTH_LOGIN", "shouldOverrideUrlLoading():url=" + url);
                return handleRedirect(url);
            }
        });

        String url = buildAuthorizeUrl();
        webView.loadUrl(url);
        DebugingUtils.i(getClass().getSimpleName(), "LoginActivity - url=" + url);
    }

    private void showPendingPage() {
        setContentView(R.layout.act_login_pending);

        // The texts load asynchronously. On failure the layout keeps its defaults, while the click
        // handlers set below work regardless.
        LandingPageHelper.getInstance().getLandings(getMegaApplication(), new LandingPageHelper.OnLoadingFinished() {

            @Override
            public void onSuccess(Landingpages landings) {
                bindPendingLanding(landings);
            }

            @Override
            public void onFailure() {
            }
        });

        final TextView reconfirmMail = (TextView) findViewById(R.id.txt_body2);
        final TextView logout = (TextView) findViewById(R.id.txt_body3);

        reconfirmMail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestNewConfirmation();
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });
    }

    /**
     * Runs from the load callback and reads the pending section directly, so that section must be
     * present. The image names "7TV_icon" and "7pass_logo" are mapped to the local drawable names
     * "splash_main" and "pass_logo"; other names pass through unchanged.
     */
    private void bindPendingLanding(Landingpages landings) {

        PendingLanding pendingLanding = landings.pending;

        ImageView icon = (ImageView) findViewById(R.id.img_icon);

        String iconName = pendingLanding.image;
        if ("7TV_icon".equals(pendingLanding.image)) {
            iconName = "splash_main";
        }
        int iconId = IconManager.getDrawableId(this, iconName);
        // Only a positive id is applied; otherwise the image from the layout stays.
        if (iconId > 0) {
            icon.setImageResource(iconId);
        }

        ImageView passLogo = (ImageView) findViewById(R.id.img_7_pass);

        String logoName = pendingLanding.image2;
        if ("7pass_logo".equals(pendingLanding.image2)) {
            logoName = "pass_logo";
        }

        IconManager.getInstance(this).setIcon(passLogo, logoName);

        TextView title = (TextView) findViewById(R.id.txt_title);
        title.setText(pendingLanding.title);

        ((TextView) findViewById(R.id.txt_body1)).setText(pendingLanding.body1);

        ((TextView) findViewById(R.id.txt_body2)).setText(pendingLanding.body2);

        ((TextView) findViewById(R.id.txt_body3)).setText(pendingLanding.body3);

        ((TextView) findViewById(R.id.txt_body4)).setText(pendingLanding.body4);

    }

    private void setupCloseButton() {
        // The close button acts like back, so it also returns RESULT_CANCELED with the fade
        // transition.
        View closeButton = findViewById(R.id.btn_close);
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    protected void requestNewConfirmation() {
        // Sends the stored access token as the bearer token. The activity finishes right after
        // starting the task, so onFailure checks that the activity is still alive before showing
        // fragment 20. The success toast uses the base context.
        ConfirmMailTask confirmMailTask = new ConfirmMailTask(getApplicationContext(), new RequestCallback() {

            @Override
            public void onSuccess() {
                ToastHelper.showToastRes(getBaseContext(), R.string.request_new_email_confirmation);
            }

            @Override
            public void onFailure() {
                if (com.selsavik.androidstdlib.utils.ActivityUtils.isAlive(LoginActivity.this)) {
                    showFragment(20, null);
                }
            }
        });

        confirmMailTask.execute(UserManager.getInstance().getAccessToken());
        finish();
    }

    protected void showLogoutDialog() {
        // Confirming dismisses the dialog, logs the user out, finishes this instance and starts a
        // fresh LoginActivity, whose onCreate reads the status again to pick its page. Cancelling
        // only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
        builder.setTitle("Info");
        builder.setMessage("Damit Sie einen neuen Benutzer erstellen können, müssen Sie ausgeloggt werden. Wollten Sie fortfahren?");
        builder.setPositiveButton("Ja", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                UserManager.getInstance().logout();
                finish();

                Intent intent = new Intent(LoginActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });

        builder.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        builder.create().show();
    }
}
