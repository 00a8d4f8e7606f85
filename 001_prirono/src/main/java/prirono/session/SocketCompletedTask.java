/*
 * Reads the ConnectionHandler's problem and logs it under the core's tag. When a problem exists,
 * it reports it to the core, which also shuts down only if the handshake was denied.
 */
package prirono.session;

import prirono.problem.InternalProblem;

public class SocketCompletedTask implements Runnable {
	final OctoSystemCore owner;
	private final ConnectionHandler handler;

	@Override
	public void run() {
		InternalProblem problem = InternalProblem.fromContext(handler, false);
		owner.logMessage("Socket completed called with " + problem, 15,OctoSystemCore.getTag(owner));
        
		if (problem != null) {
 			owner.reportProblem(problem, handler.isDenied());
		}
			
	}

	SocketCompletedTask(OctoSystemCore __owner, ConnectionHandler __handler) {
		this.owner = __owner;
		this.handler = __handler;
	}

}
