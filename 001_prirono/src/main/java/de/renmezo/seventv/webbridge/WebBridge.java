/*
 * Base class for the event bridges. Each send method builds a javascript: URL that calls a
 * function on the bridge page and loads it into the shared WebView on the MegaActivity UI thread.
 * String arguments are placed inside single quotes. The params argument of sendEventWithParams2 is
 * inserted bare, so it must already be a JavaScript expression, such as the object literals
 * ContentEventBridge passes.
 */
package de.renmezo.seventv.webbridge;

import android.content.Context;
import android.webkit.WebView;

import de.renmezo.seventv.activities.MegaActivity;

/**
 * Fill the listeners with data and send events with it to the hybrid container.
 *
 */
public class WebBridge {
    private WebView webView;

    /**
     * The field is protected so that subclasses can reach the player's shared segment count.
     */
    protected PlayerBridge player;

    private Context context;

    public WebBridge(Context context, PlayerBridge player, WebView webview){
        this.webView = webview;
        this.context = context;
        this.player = player;
    }

    public void sendEvent2(final String eventName){
        ((MegaActivity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String javascriptToRun = "javascript:sendEvent('" + eventName + "')";
                webView.loadUrl(javascriptToRun);
            }
        });
    }

    public void sendEventWithParams2(final String eventName, final String eventParams){
        ((MegaActivity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String javascriptToRun = "javascript:sendEventWithParams('" + eventName + "', " + eventParams + ")";
                webView.loadUrl(javascriptToRun);
            }
        });
    }

    public void sendAdEvent2(final String eventType, final String adBreakType, final String adPosition){
        ((MegaActivity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For ad:start with break name x at roll2, this yields
                // javascript:sendAdEvent('ad:start','x','roll2').
                String javascriptToRun = "javascript:sendAdEvent('" + eventType + "','" + adBreakType + "','" + adPosition + "')";
                webView.loadUrl(javascriptToRun);
            }
        });
    }

    public void sendTimeUpdate(int currentTime){
        // The value is copied into a final local so that the anonymous Runnable can capture it.
        final int aCurrentTime = currentTime;

        ((MegaActivity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String javascriptToRun = "javascript:sendTimeUpdateEvent(" + aCurrentTime + ")";
                webView.loadUrl(javascriptToRun);
            }
        });
    }
}
