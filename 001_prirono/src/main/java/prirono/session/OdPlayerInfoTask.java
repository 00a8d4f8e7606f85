/*
 * Reads the player info from the pull session's playback and passes seekable and liveCapable, in
 * that order, to the stream options' setReportFlags.
 */
package prirono.session;

public class OdPlayerInfoTask implements Runnable {
	final PlaySession owner;

	@Override
	public void run() {
		PlayerInfo pi = PlaySession.getPullSession(this.owner).playback.getPlayerInfo();
		PlaySession.getStreamOptions(this.owner).setReportFlags(pi.seekable, pi.liveCapable);
	}

	OdPlayerInfoTask(PlaySession playSession) {
		this.owner = playSession;
	}
}
