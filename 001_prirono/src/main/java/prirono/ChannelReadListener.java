package prirono;

/**
 * Listens on the channel of an {@link OperationReadHttpHeaders}: when the channel has data, it stops
 * listening and schedules the owner's read loop, which listens again once it has read what there was.
 */
final class ChannelReadListener implements SourceListener {
	final OperationReadHttpHeaders owner;

	ChannelReadListener(OperationReadHttpHeaders owner) {
		this.owner = owner;
	}

	@Override
	public void perform() {
		// The listener is removed first, so it fires at most once until the read loop adds it
		// again.
		OperationReadHttpHeaders.getChannel(owner).removeListener(this);
		OperationReadHttpHeaders.getWakeup(owner).schedule();
	}
}
