/*
 * Reports ad start and ad complete to the web page, tagging each report with the lowercased break
 * type name and a position made of "roll" plus a counter. The counter rises on each start and
 * returns to zero on each complete. For example, two starts produce roll1 and roll2, and the
 * complete that follows also reports roll2.
 */
package de.renmezo.seventv.webbridge;

import android.content.Context;
import android.webkit.WebView;

import de.obvovan.vap.AdBreakType;

/**
 * Wraps the ad related listeners and send their information to the hybrid container.
 *
 */
public class AdEventBridge extends WebBridge{

    private int adPodIndex = 0;

    public AdEventBridge(Context context, PlayerBridge player, WebView webView) {
        super(context, player, webView);

    }

    public void reportAdComplete(AdBreakType adBreakType) {
        if (adBreakType != null) {
            // The index is sent before it is reset, so the complete event carries the roll number
            // of the last start.
            sendAdEvent2("ad:complete", adBreakType.name().toLowerCase(), "roll"+Integer.toString(adPodIndex));
            resetPodIndex();
        }
    }

    private void resetPodIndex() {
        adPodIndex = 0;
    }

    private void incrementPodIndex() {
        adPodIndex++;
    }

    public void error() {
        sendEvent2("ad:error");
    }

    public void reportAdStart(AdBreakType adBreakType){
        if(adBreakType != null) {
            incrementPodIndex();
            sendAdEvent2("ad:start", adBreakType.name().toLowerCase(), "roll"+Integer.toString(adPodIndex));
        }
    }
}
