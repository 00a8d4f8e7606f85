/*
 * Creates one WebView for a video player, loads a bundled JavaScript bridge page into it, and
 * builds the lifecycle, ad and content bridges, all of which post calls into that same WebView. It
 * also holds the segment count that ContentEventBridge raises and reads for its markers. The
 * context must be a MegaActivity, because page loads are posted to its UI thread. init calls the
 * page's initEvent function with the clip id.
 */
package de.renmezo.seventv.webbridge;

import android.content.Context;
import android.webkit.WebView;

import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.models.VideoPlayer;

/**
 * Creates an WebView for each VideoPlayback and listens to their events to forward them to the hybrid container.
 *
 */
public class PlayerBridge {
    private long clipId;
    private WebView webView;
    private Context context;

    private LifecycleEventBridge lifecycleEvents;
    private ContentEventBridge contentEvents;
    private AdEventBridge adEvents;

    private int segmentCount = 0;

    public PlayerBridge(Context context, VideoPlayer player){
        this.clipId = player.getClipId();
        // createWebView uses its parameter rather than the context field, which is assigned only
        // after it returns.
        this.webView = createWebView(context);
        this.context = context;

        lifecycleEvents = new LifecycleEventBridge(context, this, webView);
        adEvents = new AdEventBridge(context, this, webView);
        contentEvents = new ContentEventBridge(context, this, webView);
    }

    public AdEventBridge getAdEvents() {
        return adEvents;
    }

    public ContentEventBridge getContentEvents() {
        return contentEvents;
    }

    public LifecycleEventBridge getLifecycleEvents() {
        return lifecycleEvents;
    }

    public int getSegmentCount() {
        return segmentCount;
    }

    public void init(){

        ((MegaActivity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:initEvent('" + clipId + "')");
            }
        });
    }

    public void incrementSegmentCount() {
        segmentCount++;
    }

    private WebView createWebView(Context context) {
        final WebView webView = new WebView(context);

        // JavaScript has to be enabled so that the javascript: URLs sent by the bridges can run.
        webView.getSettings().setJavaScriptEnabled(true);

        ((MegaActivity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("file:///android_asset/kolibri/javascript-bridge.html");
            }
        });

        return webView;
    }

}
