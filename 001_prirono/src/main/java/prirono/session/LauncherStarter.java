/*
 * Queued task that passes the launcher, fixed at construction, to the system core's openSocket
 * call and does nothing else.
 */
package prirono.session;

import prirono.osa2.listeners.PrironoLauncher;

/**
 * Hands the launcher to the system core.
 * 
 */
public class LauncherStarter implements Runnable {
	final OctoSystem system;
	private final PrironoLauncher launcher;
	
	LauncherStarter(OctoSystem system, PrironoLauncher launcher) {
		this.system = system;
		this.launcher = launcher;
	}
	
	@Override
	public void run() {
	    this.system.core.openSocket(this.launcher);
	}
}
