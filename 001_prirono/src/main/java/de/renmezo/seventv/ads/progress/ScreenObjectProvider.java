package de.renmezo.seventv.ads.progress;

/**
 * Receives each PlaybackControlView once it has been created.
 */
public interface ScreenObjectProvider {

	/**
	 * Called with a created PlaybackControlView.
	 *
	 * @param pbcv The created controls
	 */
	void onControllerCreated(PlaybackControlView pbcv);
}
