/*
 * Sets up the two header-reading operations of a wrapped channel. The out operation reads from the
 * channel and the in operation reads from the pipeliner's connected stream. Each operation gets a
 * ConnectionStateMachine holding one deferral token, and both are registered and started. The
 * deferral runs the task created with code 40001 once both tokens are returned.
 */
package prirono;

import prirono.io.CountedDeferral;

public class StartTask implements Runnable {

	final ChannelWrapOperation owner;

	@Override
	public void run() {
		// The completion task is created with code 40001 and held back by the deferral until every
		// acquired token is returned.
		final CountedDeferral deferral = new CountedDeferral(
				ChannelWrapOperation.createTask(this.owner, 40001));
		// The out operation reads from the channel with the flag set to true, and the in operation
		// reads from the pipeliner stream with false.
		ChannelWrapOperation.setOutOp(this.owner,
				new OperationReadHttpHeaders(ChannelWrapOperation.getChannel(this.owner), true));
		// The out operation's state machine gets the pipeliner's connected stream and the out
		// buffer, the reverse side from what it reads.
		ChannelWrapOperation.getOutOp(this.owner).addListener(
				new ConnectionStateMachine(this.owner, ChannelWrapOperation.getPipeliner(this.owner).getConnectedStream(),
						ChannelWrapOperation.getOutOp(this.owner), deferral.acquire(),
						ChannelWrapOperation.getOutBuffer(this.owner)));
		ChannelWrapOperation.handleOut(this.owner,
				(TaskQueue) ChannelWrapOperation.getOutOp(this.owner));
		ChannelWrapOperation.setInOp(this.owner,
				new OperationReadHttpHeaders(ChannelWrapOperation.getPipeliner(this.owner).getConnectedStream(), false));
		// The in operation's state machine gets the channel and the in buffer.
		ChannelWrapOperation.getInOp(this.owner).addListener(
				new ConnectionStateMachine(this.owner, ChannelWrapOperation.getChannel(this.owner),
						ChannelWrapOperation.getInOp(this.owner), deferral.acquire(),
						ChannelWrapOperation.getInBuffer(this.owner)));
		ChannelWrapOperation.handleIn(this.owner,
				(TaskQueue) ChannelWrapOperation.getInOp(this.owner));
		// Listeners are attached before start, so no event fires on an operation without its state
		// machine.
		ChannelWrapOperation.getOutOp(this.owner).start();
		ChannelWrapOperation.getInOp(this.owner).start();
		// Both tokens are out, so the completion runs once both are returned.
		deferral.close();
	}

	StartTask(final ChannelWrapOperation owner) {
		this.owner = owner;
	}
}
