/*
 * Contract for an ad event tracker: add methods register tracking, impression, error, click and
 * mute URLs per AdBreakType and set video width, height, bitrate and duration, while the on
 * methods report playback steps from play through skip, mute and close.
 */
package de.obvovan.vap.tracking;

import de.obvovan.vap.AdBreakType;

public interface EventTracker {

	public abstract void addTrackingUrl(final String url,
			final AdBreakType adBreakType);

	/**
	 * Each URL is given with a float progress point; the interface fixes no scale for it.
	 */
	public abstract void addProgressUrl(String url, AdBreakType breakType,
			float progress);

	/**
	 * Takes a template string and a value for one break type; how they combine is up to the
	 * implementation.
	 */
	public abstract void addTrackingUrlWithValue(String tmpl,
			AdBreakType breakType, String value);

	public abstract void addImpressionUrl(final String url,
			final AdBreakType adBreakType);

	public abstract void addErrorUrl(final String url,
			final AdBreakType adBreakType);

	public abstract void addClickThroughUrl(final String url,
			final AdBreakType adBreakType);

	public abstract void addClickTrackingUrl(final String url,
			final AdBreakType adBreakType);

	public abstract void setVideoWidth(final int width);

	public abstract void setVideoHeight(final int height);

	public abstract void setBitrate(final int bitrate);

	public abstract void setDuration(int duration);

	public abstract void addMuteUrl(final String url,
			final AdBreakType adBreakType);

	/**
	 * These callbacks take no arguments, so they carry only the fact that the step happened.
	 */
	public abstract void onPlay();

	public abstract void onPause();

	public abstract void onResume();

	public abstract void onComplete();

	public abstract void onSkip();

	public abstract void onMute();

	public abstract void onUnmute();

	void onClose();
}
