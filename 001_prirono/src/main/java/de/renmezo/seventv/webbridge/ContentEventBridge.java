/*
 * Forwards content start, complete, error and position updates to the web page. Each
 * updatePosition call sends a time update and raises the player's shared segment count only when
 * the new position is exactly one past the previous one. When the count equals 30 a GEMA marker is
 * sent, and when it equals 180 a US marker is sent, each at most once per bridge.
 */
package de.renmezo.seventv.webbridge;

import android.content.Context;
import android.webkit.WebView;

/**
 * Wraps the content related listeners and send it to the hybrid container.
 *
 */
public class ContentEventBridge extends WebBridge{

    private int lastPosition= 0;
    private boolean gemaMarkerShown = false;
    private boolean usMarkerShown = false;

    public ContentEventBridge(Context context, PlayerBridge player, WebView webView) {
        super(context, player, webView);
    }

    public void complete() {
        sendEvent2("content:complete");
    }

    public void error() {
        sendEvent2("content:error");
    }

    public boolean updatePosition(int newPosition) {
        sendTimeUpdate(newPosition);
        boolean shownMarker = false;
        if(newPosition == lastPosition + 1) {
            player.incrementSegmentCount();
        }

        lastPosition = newPosition;

        if(!gemaMarkerShown && player.getSegmentCount() == 30){
            sendGemaMarker();
            shownMarker = true;
        }
        if(!usMarkerShown && player.getSegmentCount() == 180){
            sendUsMarker();
        }
        // Only the GEMA marker sets this result; sending the US marker leaves it false.
        return shownMarker;
    }

    /**
     * Setting the last position changes which value counts as consecutive: after setting 50, only
     * 51 raises the count.
     */
    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }

    public void start() {
        sendEvent2("content:start");
    }

    private void sendGemaMarker(){
        gemaMarkerShown = true;
        sendEventWithParams2("content:marker", "{marker: 'GEMA', currentTime: 30}");
    }

    private void sendUsMarker(){
        usMarkerShown = true;
        sendEventWithParams2("content:marker", "{marker: 'US', currentTime: 180}");
    }
}
