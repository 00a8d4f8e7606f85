package prirono;

/**
 * An action which loops reading from the channel of an {@link OperationRead}
 * until the read returns a non-positive result, nothing remains, or the read operation is done.
 *
 */
public class ReadLoopTask implements Action2 {
	final OperationRead owner;

	@Override
	public void perform() {
		while (true) {
			int count = OperationRead.getChannel(owner).readInto(OperationRead.getArray(owner), OperationRead.getOffset(owner));
			// A negative count is an error. Zero ends the loop, and is treated as completion only
			// if nothing remains.
			if (count < 0) {
				OperationRead.setError(owner, 40103);
				break;
			}

			if (count == 0) {
				if (OperationRead.getRemaining(owner) <= 0)
					OperationRead.setError(owner, 40001);

				break;
			}

			OperationRead.setRemaining(owner, OperationRead.getRemaining(owner) - count);
			// The offset moves down by count, the same as the remaining count.
			OperationRead.setOffset(owner, OperationRead.getOffset(owner) - count);

			owner.notifyProgress();

			if (OperationRead.getRemaining(owner) <= 0) {
				OperationRead.setError(owner, 40001);

				break;
			}

			if (owner.isClosed())
				break;
		}
	}

	ReadLoopTask(OperationRead owner) {
		this.owner = owner;
	}
}
