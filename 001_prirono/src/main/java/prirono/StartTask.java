package prirono;

import prirono.io.CountedDeferral;

public class StartTask implements Runnable {

	final ConnectionHub owner;

	@Override
	public void run() {
		// The deferral hands out one token per hub task. The completion built with 40001 is tied
		// to both.
		final CountedDeferral deferral = new CountedDeferral(
				ConnectionHub.createCompletion(this.owner, 40001));
		// The selectors mirror each other. The first listens on the local end and targets the
		// peer, and the second does the reverse.
		ConnectionHub.setFirstSelector(this.owner,
				new HubSelector(ConnectionHub.getLocalEnd(this.owner), true));
		ConnectionHub.getFirstSelector(this.owner).setTask(
				new HubTask(this.owner, ConnectionHub.getPeer(this.owner).getEndpoint(),
						ConnectionHub.getFirstSelector(this.owner), deferral.acquire(),
						ConnectionHub.getFirstListener(this.owner)));
		ConnectionHub.addQueue(this.owner,
				(TaskQueue) ConnectionHub.getFirstSelector(this.owner));
		ConnectionHub.setSecondSelector(this.owner,
				new HubSelector(ConnectionHub.getPeer(this.owner).getEndpoint(), false));
		ConnectionHub.getSecondSelector(this.owner).setTask(
				new HubTask(this.owner, ConnectionHub.getLocalEnd(this.owner),
						ConnectionHub.getSecondSelector(this.owner), deferral.acquire(),
						ConnectionHub.getSecondListener(this.owner)));
		ConnectionHub.addQueue(this.owner,
				(TaskQueue) ConnectionHub.getSecondSelector(this.owner));
		// Both selectors are created and queued before either starts, so neither can run before
		// its partner exists.
		ConnectionHub.getFirstSelector(this.owner).start();
		ConnectionHub.getSecondSelector(this.owner).start();
	}

	StartTask(final ConnectionHub owner) {
		this.owner = owner;
	}
}
