package de.obvovan.vap.media.player.listener;

import de.obvovan.vap.AdBreakType;

/**
 * Player source and reset callbacks.
 */
public interface PlayerActionListener
{
    /**
     * Called when the currently playing source of the player changes.
     *
     * @param adBreakType the current ad break type.
     * @param sourceUrl URL of the currently playing media
     */
    void onSourceChanged(AdBreakType adBreakType, String sourceUrl);

    /**
     * Called when the player has been reset.
     *
     * @param adBreakType the current ad break type.
     */
    void onReset(AdBreakType adBreakType);
}
