package prirono.osa2.android;

import android.media.MediaPlayer;
import prirono.session.Problem;
import prirono.problem.ProblemFactory;

/**
 * Helper for converting a MediaPlayer event into an OSA2 Problem
 * 
 */
public final class AndroidProblem {

	/**
	 * Convert a MediaPlayer error into an OSA2 Problem
	 */
	public static Problem mediaPlayerError(final int what, final int extra) {
		final Problem aProblem;
		// Server-died and unknown errors are refined by the extra code; an unmatched extra falls
		// back to the plain problem for that what value.
		if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
			switch (extra) {
			case MediaPlayer.MEDIA_ERROR_IO:
				aProblem = new Problem(ProblemFactory.mediaPlayerIoError(what, extra));
				break;
			case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
				aProblem = new Problem(ProblemFactory.mediaPlayerTimedOut(what, extra));
				break;
			default:
				aProblem = new Problem(ProblemFactory.mediaPlayerServerDied(what, extra));
				break;
			}
		} else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
			switch (extra) {
			case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
				aProblem = new Problem(ProblemFactory.mediaPlayerUnsupported(what, extra));
				break;
			case MediaPlayer.MEDIA_ERROR_MALFORMED:
				aProblem = new Problem(ProblemFactory.mediaPlayerMalformed(what, extra));
				break;
			default:
				aProblem = new Problem(ProblemFactory.mediaPlayerUnknown(what, extra));
				break;
			}
		} else if (what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
			aProblem = new Problem(ProblemFactory.mediaPlayerNotProgressive(what, extra));
		} else {
			aProblem = new Problem(ProblemFactory.mediaPlayerError(what, extra));
		}
		return aProblem;
	}

	/**
	 * Problem for a client shutdown.
	 */
	public static Problem octoClientShutdown() {
		return new Problem(ProblemFactory.serviceShutdownError());
	}

	/**
	 * Problem for a failed bind of the local serving port.
	 */
	public static Problem bindError() {
		return new Problem(ProblemFactory.serviceBindError());
	}

	/**
	 * Problem for a lost connection.
	 */
	public static Problem connectionLost() {
		// A lost connection is reported with the service start error.
		return new Problem(ProblemFactory.serviceStartError());
	}

	/**
	 * Problem for an unsupported architecture.
	 */
	public static Problem unsupportedArchitecture(final String cpuName) {
		return new Problem(ProblemFactory.unsupportedArchitecture(cpuName));
	}
}
