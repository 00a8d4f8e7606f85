/*
 * Builds a new PlayerBridge for the given context and player on every call, with no caching.
 */
package de.renmezo.seventv.tracking;

import android.content.Context;

import de.renmezo.seventv.models.VideoPlayer;
import de.renmezo.seventv.webbridge.PlayerBridge;

public class TrackerFactory {
    public static PlayerBridge createPlayerBridge(Context context, VideoPlayer videoPlayer) {
        return new PlayerBridge(context, videoPlayer);
    }
}
