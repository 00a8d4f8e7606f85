package prirono.session;

import prirono.problem.InternalProblem;

/**
 * Fetches the problem of the closed play session and, only if it is the active session, 
 * changes the status and reports the problem.
 *
 */
public class PlaySessionClosedTask implements Runnable {
	final StreamPlayer owner;
	private final PlaySession session;
	
	PlaySessionClosedTask(StreamPlayer owner, PlaySession session) {
		this.owner = owner;
		this.session = session;
	}
	@Override
	public void run() {
		// The problem is read in both branches so it can be logged either way.
		InternalProblem p = InternalProblem.fromSourceOnly(this.session);
		// Only the current session reports to the user; a replaced one just logs. Its status moves
		// from 4 to 2 (STATUS_READY) only if it currently is 4.
		if(this.session == StreamPlayer.getPlaySession(this.owner)) {
			this.owner.logMessage("Play session closed down (without pull session closed). Problem was " + p, 15, "stmpl");
			StreamPlayer.getOctolink(this.owner).transitionStatus((byte) 4, (byte) 2);
			this.owner.reportProblem(p);
		} else {
			this.owner.logMessage("Non-active play session closed down (we hold back problem from user). Problem was " + p, 15, "stmpl");
		}
	}
}
