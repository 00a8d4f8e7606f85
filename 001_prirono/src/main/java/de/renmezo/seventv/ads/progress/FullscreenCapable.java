/*
 * Lets player controls query and switch a host's fullscreen mode.
 */
package de.renmezo.seventv.ads.progress;

public interface FullscreenCapable {
	boolean isFullScreenAllowed();
	void setFullScreen(boolean isFullScreen);
}
