package de.renmezo.seventv.webbridge;

import android.content.Context;
import android.webkit.WebView;

/**
 * Wraps the lifecycle related listeners and send it to the hybrid container.
 *
 */
public class LifecycleEventBridge extends WebBridge{

    /**
     * Shares the player and WebView of the owning PlayerBridge, like the other event bridges.
     */
    public LifecycleEventBridge(Context context, PlayerBridge player, WebView webView) {
        super(context, player, webView);
    }

    /**
     * Sends the lifecycle start event to the page.
     */
    public void start() {
        sendEvent2("lifecycle:start");
    }
}
