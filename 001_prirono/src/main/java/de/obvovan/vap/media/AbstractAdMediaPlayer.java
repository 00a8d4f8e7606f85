/*
 * Base class for ad-aware media players. It picks a playable URI for the current ad break from the
 * per-type ad info, sends tracking pings for ad lifecycle events, and watches progress reports for
 * stalls. Tracking calls look up the AdInfo for currentAdType and mark one-shot events as fired on
 * that AdInfo. They pass URL lists to queueUrls, which pings them one batch at a time on
 * background tasks. onProgress sits in front of chainedPlayerListener and restarts playback when
 * the position stays at zero too long, and subclasses supply break-type resolution, restart and
 * listener binding.
 */
package de.obvovan.vap.media;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;

import de.obvovan.vap.AdBreakType;
import de.obvovan.vap.AdFormat;
import de.obvovan.vap.AdInfo;
import de.obvovan.vap.AdInfo.TrackingEvent;
import de.obvovan.vap.MediaFile;
import de.obvovan.vap.MediaFormat;
import de.obvovan.vap.media.player.listener.PlayerActionListener;
import de.obvovan.vap.media.player.listener.PlayerEventListener;
import de.obvovan.vap.tracking.EventTracker;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;

abstract public class AbstractAdMediaPlayer implements PlayerEventListener {

	/**
	 * Used as both the connect and the read timeout for each ping, so one slow URL can hold the
	 * whole queue for up to 20 s per phase.
	 */
	private final int connectTimeoutMs = 20 * 1000;
	protected MediaPlayer.OnPreparedListener preparedListener;
	protected MediaPlayer.OnPreparedListener secondPreparedListener;
	protected MediaPlayer.OnCompletionListener completionListener;
	protected MediaPlayer.OnErrorListener errorListener;
	protected PlayerActionListener playerListener;
	protected Map<AdBreakType, AdInfo> trackingsByType;
	protected Timer progressTimer = null;
	public AdBreakType currentAdType;
	protected AdBreakType resolvedAdType;
	protected String cookie = null;
	/**
	 * FIFO of URL batches; index 0 is the batch currently being pinged, and it stays in the list
	 * until its task finishes.
	 */
	protected ArrayList<List<String>> pendingUrlQueue = null;
	/**
	 * True while a ping chain is running; together with pendingUrlQueue it must be set before
	 * queueUrls is first called.
	 */
	protected AtomicBoolean pingRunning;
	protected EventTracker eventCallback = null;
	protected PlayerEventListener chainedPlayerListener = null;
	protected boolean destroyed;
	protected boolean sourceResolved = false;
	protected boolean surfaceRecreating = false;
	/**
	 * Static, so the 10 s stall limit is shared by every player instance.
	 */
	private static int stallTimeoutMs = 10 * 1000;

	public AbstractAdMediaPlayer() {
		// Default format used by pickUri and hasPlayableUrl for matching, until something assigns
		// another mediaType.
		mediaType = MediaFormat.TYPE_VIDEO_MP4;
		destroyed = false;
	}

	protected abstract AdBreakType resolveAdType(AdBreakType type);

	// Networking
	protected class UrlPinger extends AsyncTask<List<String>, Void, Void> {

		/**
		 * Only the first list argument is used; null entries and blank strings are skipped, and a
		 * failure on one URL is printed without stopping the rest. getResponseCode makes the
		 * request complete, the body is never read, and the finally block disconnects whenever a
		 * connection was opened.
		 */
		protected Void pingUrls(List<String>... pingUrls) {

			if (null != pingUrls[0]) {
				for (String urlString : pingUrls[0]) {
					if (urlString != null) {
						HttpURLConnection uc = null;
						try {
							if (urlString.trim().equals("")) continue;
							URL url = new URL(urlString);
							if (url.getProtocol().toLowerCase().equals("https")) {
								uc = (HttpsURLConnection) url.openConnection();
							} else {
								uc = (HttpURLConnection) url.openConnection();
							}
							if (cookie != null) {
								uc.addRequestProperty("Cookie", cookie);
							}
							uc.setRequestMethod("GET");
							uc.setReadTimeout(connectTimeoutMs);
							uc.setConnectTimeout(connectTimeoutMs);
							uc.connect();
							uc.getResponseCode();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (uc != null) uc.disconnect();
						}
					}
				}
			}
			return null;
		}

		@Override
		protected Void doInBackground(List<String>... pingUrls) {
			return pingUrls(pingUrls);
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after a batch finishes: it drops the finished head, then
			// starts the next batch, or clears pingRunning when the queue is empty so that the
			// next queueUrls starts a new chain.
			pendingUrlQueue.remove(0);
			// possibly pending pings for progresses
			if (!pendingUrlQueue.isEmpty()) {
				(new UrlPinger()).execute(pendingUrlQueue.get(0));
			} else {
				pingRunning.set(false);
			}
			super.onPostExecute(result);
		}
	}

	protected void queueUrls(List<String> urls) {
		if (urls != null) {
			pendingUrlQueue.add(urls);
			// getAndSet lets only the caller that flips false to true start a task; other calls
			// just append, and onPostExecute picks up their batch later. Null lists are ignored
			// entirely.
			if (!pingRunning.getAndSet(true)) {
				(new UrlPinger()).execute(pendingUrlQueue.get(0)); // start pinging
			}
		}
	}

	// URL handling

	public void cancelProgressTimer() {
		// Cancelling and then nulling makes repeat calls no-ops and lets a fresh Timer be assigned
		// later, since a cancelled Timer cannot be scheduled again.
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
	}

	public void destroy() {
		// Only sets the flag and stops the timer; batches already in pendingUrlQueue keep being
		// pinged.
		destroyed = true;
		cancelProgressTimer();
	}

	protected Uri resolveCurrentUri() {
		// Stores the resolved type in resolvedAdType as a side effect, and returns null when there
		// is no AdInfo for that type.
		resolvedAdType = resolveAdType(currentAdType);
		// Only the MEDIA break falls back to its first file when no file matches mediaType.
		return (trackingsByType.get(resolvedAdType) == null) ? null : pickUri(trackingsByType.get(resolvedAdType).getMediaFiles(), (resolvedAdType == AdBreakType.MEDIA));
	}

	/**
	 * Returns null for a null or empty list. A matching file with a non-empty URI ends the search.
	 * With no match at all, the result is the first file if firstIfNotFound is set, else null.
	 */
	protected Uri pickUri(List<MediaFile> mediaFiles, boolean firstIfNotFound) {
		Uri currentUri = null;
		if (mediaFiles == null || mediaFiles.size() == 0) {
			return null;
		}
		if (firstIfNotFound) {
			currentUri = mediaFiles.get(0).getUri();
		}
		for (MediaFile mediaFile : mediaFiles) {
			if (mediaFile.getType().equals(mediaType.getType())) {
				currentUri = mediaFile.getUri();
				if (currentUri.toString().length() == 0) {
					continue;
				} else {
					break;
				}
			}
		}
		return currentUri;
	}

	public void setCompletionListener(MediaPlayer.OnCompletionListener listener) {
		this.completionListener = listener;
	}

	public void setPlayerListener(PlayerActionListener listener) {
		this.playerListener = listener;
	}

	abstract protected void bindCompletionListener(MediaPlayer.OnCompletionListener listener);

	abstract protected void bindPreparedListener(MediaPlayer.OnPreparedListener listener);

	abstract protected void bindErrorListener(MediaPlayer.OnErrorListener listener);

	protected MediaPlayer.OnCompletionListener pendingCompletionListener;

	protected MediaFormat mediaType;

	public void setPreparedListener(MediaPlayer.OnPreparedListener listener) {
		this.preparedListener = listener;
	}

	abstract protected AdBreakType toDisplayType(AdBreakType adType);

	// tracking
	protected void trackProgress(int position, int duration) {
		// Progress ticks are ignored before trackingsByType is set and for breaks that have no
		// AdInfo.
		if (trackingsByType != null) {
			AdInfo tracking = trackingsByType.get(currentAdType);
			if (tracking != null) {
				Map<TrackingEvent, List<String>> urls = tracking.getEventUrls();
				// Example: position 30000 and duration 100000 give 30, which selects FirstQ with
				// 0.25. With duration 0 the float division yields NaN or Infinity, which
				// Math.round turns into 0 (Start) or Integer.MAX_VALUE (ThirdQ).
				int percentage = Math.round((((float) position / (float) duration) * 100));
				TrackingEvent event = TrackingEvent.Start;
				float progressLogPercentage = 0;
				// Only the bucket for the current percentage is checked, so a jump from 10% to 80%
				// fires ThirdQ while FirstQ and Midpoint stay unfired.
				if (percentage >= 75) {
					event = TrackingEvent.ThirdQ;
					progressLogPercentage = 0.75f;
				} else if (percentage >= 50) {
					event = TrackingEvent.Midpoint;
					progressLogPercentage = 0.5f;
				} else if (percentage >= 25) {
					event = TrackingEvent.FirstQ;
					progressLogPercentage = 0.25f;
				}
				// hasFired and markFired on the AdInfo keep each event to one ping per ad, however
				// many ticks land in the same bucket. Below 25% this is the Start event, which
				// trackStart also marks.
				if (!tracking.hasFired(event)) {
					tracking.markFired(event);
					queueUrls(urls.get(event));
					if (eventCallback != null) {
						eventCallback.addProgressUrl(tracking.getAdId(), currentAdType, progressLogPercentage);
					}
				}
			}
		}
	}

	public void notifyPlaybackStart() {
		if (eventCallback != null) eventCallback.onPause();
	}

	public void notifyPlaybackStop() {
		if (eventCallback != null) eventCallback.onResume();
	}

	protected void trackStart() {
		if (trackingsByType != null) {
			AdInfo tracking = trackingsByType.get(currentAdType);
			if (tracking != null && (currentAdType != AdBreakType.MEDIA)) {
				// Impressions are queued on every call, unlike the Start event below, which is
				// gated on the AdInfo so it is sent once.
				queueUrls(tracking.getImpressions());

				if (!tracking.hasFired(TrackingEvent.Start)) {
					tracking.markFired(TrackingEvent.Start);
					queueUrls(tracking.getEventUrls().get(TrackingEvent.Start));
				}
			}
		}
	}

	public void trackResume() {
		if (trackingsByType != null) {
			AdInfo tracking = trackingsByType.get(currentAdType);
			if (tracking != null && (currentAdType != AdBreakType.MEDIA)) {
				if (eventCallback != null) {
					eventCallback.addMuteUrl(tracking.getAdId(), currentAdType);
				}
			} else if (tracking != null && currentAdType == AdBreakType.MEDIA) {
				if (eventCallback != null) {
					eventCallback.onMute();
				}
			}
		}
	}

	protected void trackClick() {
		if (trackingsByType != null && (trackingsByType.get(currentAdType) != null) && (currentAdType != AdBreakType.MEDIA)) {
			List<String> urls = new ArrayList<String>();
			urls.add(trackingsByType.get(currentAdType).getErrorUrl());
			queueUrls(urls);
		}
	}

	public void trackPause() {
		if (trackingsByType != null) {
			AdInfo tracking = trackingsByType.get(currentAdType);
			if (tracking != null && (currentAdType != AdBreakType.MEDIA)) {
				queueUrls(trackingsByType.get(currentAdType).getEventUrls().get(TrackingEvent.Pause));
				if (eventCallback != null) {
					eventCallback.addClickTrackingUrl(tracking.getAdId(), currentAdType);
				}
			}
		}
	}

	protected void trackComplete() {
		if (trackingsByType != null) {
			AdInfo tracking = trackingsByType.get(currentAdType);
			if (tracking != null && (currentAdType != AdBreakType.MEDIA) && (currentAdType != AdBreakType.NO_AD)) {
				queueUrls(trackingsByType.get(currentAdType).getEventUrls().get(TrackingEvent.Complete));
				if (eventCallback != null) {
					eventCallback.addClickThroughUrl(tracking.getAdId(), currentAdType);
				}
			}
		}
	}

	protected void notifyMediaProgress(int progress) {
		// Applies only while the MEDIA break is current; the progress in ms is passed on as whole
		// seconds, for example 12345 becomes 12.
		if (trackingsByType != null && (trackingsByType.get(currentAdType) != null) && (currentAdType == AdBreakType.MEDIA)) {
			if (eventCallback != null) {
				eventCallback.setDuration((int) ((float) progress / 1000f));
			}
		}
	}

	protected void notifyMediaReady() {
		if (trackingsByType != null && (trackingsByType.get(currentAdType) != null) && (currentAdType == AdBreakType.MEDIA)) {
			if (eventCallback != null) {
				eventCallback.onUnmute();
			}
		}
	}

	public void trackFullscreen() {
		if (trackingsByType != null) {
			if (trackingsByType.get(currentAdType) != null && (currentAdType != AdBreakType.MEDIA)) {
				queueUrls(trackingsByType.get(currentAdType).getEventUrls().get(TrackingEvent.Fullscreen));
			}
		}
	}

	public void trackClose() {
		// Like the other track methods, this one does nothing while trackingsByType is null.
		if (trackingsByType != null && trackingsByType.get(currentAdType) != null && (currentAdType != AdBreakType.MEDIA)) {
			queueUrls(trackingsByType.get(currentAdType).getEventUrls().get(TrackingEvent.Close));
		}
	}

	public void trackSkip() {
		if (trackingsByType != null) {
			AdInfo tracking = trackingsByType.get(currentAdType);
			if (tracking != null && (currentAdType != AdBreakType.MEDIA)) {
				queueUrls(getSkipTrackingUrls());
				if (eventCallback != null) {
					eventCallback.addErrorUrl(tracking.getAdId(), currentAdType);
				}
			}
		}
	}

	public List<String> getSkipTrackingUrls() {
		List<String> result = null;
		// trackingsByType must be non-null when this is called. The result is null for NO_AD, for
		// MEDIA and for a missing entry, and queueUrls ignores a null result.
		if (currentAdType != AdBreakType.NO_AD && currentAdType != AdBreakType.MEDIA && (trackingsByType.get(currentAdType) != null)) {
			result = trackingsByType.get(currentAdType).getVideoClicks();
		}
		return result;
	}

	protected abstract void restartPlayback();

	@Override
	public void onProgress(AdBreakType type, int position, int duration) {
		// Stall catching :
		long currentTime = System.currentTimeMillis();
		// A zero position starts the stall clock once; any non-zero position clears it.
		if (position == 0) {
			if (stallStartMillis == 0) {
				stallStartMillis = currentTime;
			}
		} else {
			stallStartMillis = 0;
		}
		// Example: zero positions reported for 10000 ms trigger one restartPlayback. That tick is
		// not forwarded to chainedPlayerListener, and the clock is cleared, so another stall needs
		// a full 10 s again.
		if (stallStartMillis > 0 && (System.currentTimeMillis() - stallStartMillis) >= stallTimeoutMs) {
			restartPlayback();
			stallStartMillis = 0;
			return;
		} else {
			if (chainedPlayerListener != null) {
				chainedPlayerListener.onProgress(type, position, duration);
			}
		}
	}

	/**
	 * Wall-clock time of the first zero-position report in the current stall, or 0 when no stall
	 * is being timed.
	 */
	private long stallStartMillis = 0;

	protected boolean isLegacyCallback(AdInfo tracking) {
		return tracking != null && tracking.getFormat() == AdFormat.LEGACY_CALLBACK;
	}

	protected boolean hasPlayableTracking(MediaFormat format, AdInfo tracking) {
		// A LEGACY_CALLBACK ad counts as playable even without media files; any other ad needs a
		// file of the given format with a non-empty URI.
		return tracking != null && (isLegacyCallback(tracking) || hasPlayableUrl(format, tracking.getMediaFiles()));
	}
	
	private boolean hasPlayableUrl(MediaFormat format, final List<MediaFile> mediaFiles) {
		if (mediaFiles == null || mediaFiles.isEmpty()) {
			return false;
		}
		for (final MediaFile mediaFile : mediaFiles) {
			if (mediaFile.getType().equals(format.getType()) && mediaFile.getUri().toString().length() != 0) {
				return true;
			}
		}

		return false;
	}
}
