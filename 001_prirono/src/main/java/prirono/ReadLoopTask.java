package prirono;

/**
 * An action which loops reading from the channel of an {@link OperationRead}
 * until the read returns a non-positive result, nothing remains, or the read operation is done.
 *
 */
public class ReadLoopTask implements SourceListener {
	final OperationRead owner;

	@Override
	public void perform() {
		while (true) {
			int count = owner.source.readBounded(owner.buffer, owner.maxBytes);
			// A negative count is an error. Zero ends the loop, and is treated as completion only
			// if nothing remains.
			if (count < 0) {
				owner.shutdown(40103);
				break;
			}

			if (count == 0) {
				if (owner.minBytes <= 0)
					owner.shutdown(40001);

				break;
			}

			owner.minBytes -= count;
			// The offset moves down by count, the same as the remaining count.
			owner.maxBytes -= count;

			owner.notifyProgress();

			if (owner.minBytes <= 0) {
				owner.shutdown(40001);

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
