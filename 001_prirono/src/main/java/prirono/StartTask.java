package prirono;

import prirono.io.CountedDeferral;

public class StartTask implements Runnable {

	final ChannelWrapOperation owner;

	@Override
	public void run() {
		// The deferral hands out one token per hub task. The completion built with 40001 is tied
		// to both.
		final CountedDeferral deferral = new CountedDeferral(
				ChannelWrapOperation.createCompletion(this.owner, 40001));
		// The selectors mirror each other. The first listens on the local end and targets the
		// peer, and the second does the reverse.
		ChannelWrapOperation.setFirstSelector(this.owner,
				new OperationReadHttpHeaders(ChannelWrapOperation.getLocalEnd(this.owner), true));
		ChannelWrapOperation.getFirstSelector(this.owner).setTask(
				new ConnectionStateMachine(this.owner, ChannelWrapOperation.getPeer(this.owner).getEndpoint(),
						ChannelWrapOperation.getFirstSelector(this.owner), deferral.acquire(),
						ChannelWrapOperation.getFirstListener(this.owner)));
		ChannelWrapOperation.addQueue(this.owner,
				(TaskQueue) ChannelWrapOperation.getFirstSelector(this.owner));
		ChannelWrapOperation.setSecondSelector(this.owner,
				new OperationReadHttpHeaders(ChannelWrapOperation.getPeer(this.owner).getEndpoint(), false));
		ChannelWrapOperation.getSecondSelector(this.owner).setTask(
				new ConnectionStateMachine(this.owner, ChannelWrapOperation.getLocalEnd(this.owner),
						ChannelWrapOperation.getSecondSelector(this.owner), deferral.acquire(),
						ChannelWrapOperation.getSecondListener(this.owner)));
		ChannelWrapOperation.addQueue(this.owner,
				(TaskQueue) ChannelWrapOperation.getSecondSelector(this.owner));
		// Both selectors are created and queued before either starts, so neither can run before
		// its partner exists.
		ChannelWrapOperation.getFirstSelector(this.owner).start();
		ChannelWrapOperation.getSecondSelector(this.owner).start();
	}

	StartTask(final ChannelWrapOperation owner) {
		this.owner = owner;
	}
}
