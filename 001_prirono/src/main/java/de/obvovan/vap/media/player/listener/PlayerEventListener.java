package de.obvovan.vap.media.player.listener;

import de.obvovan.vap.AdBreakType;

/**
 * Player progress callback.
 */
public interface PlayerEventListener
{
    /**
     * Called with the current playback progress.
     *
     * @param adBreakType the current ad break type.
     * @param position current position.
     * @param duration duration of the currently playing media.
     */
    void onProgress(AdBreakType adBreakType, int position, int duration);
}
