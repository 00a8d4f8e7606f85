/*
 * Base for sockets backed by an NIO selectable channel that subclasses supply. It switches
 * blocking mode, registers with an NioSelector, and closes the channel. Closed-channel errors are
 * ignored, and other I/O errors are logged.
 */
package prirono;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.spi.AbstractSelectableChannel;

public abstract class SelectableSocket extends FinalizeGuard implements
		ConnectionHandle {

	abstract AbstractSelectableChannel getChannel();

	@Override
	public final void setOpen(final boolean doit) {
		try {
			// doit is passed directly to configureBlocking, so true means blocking mode.
			this.getChannel().configureBlocking(doit);
		} catch (final ClosedChannelException e) {
		} catch (final IOException e2) {
			EngineLog.log("When configureing blocking: " + e2, null, 138, "nio");
		}
	}

	@Override
	public final AbstractOperation openWith(final PositionedSource selector) {
		// Stays null when the channel is already closed, and is returned as null.
		SelectionKeyOperation result = null;
		try {
			final SelectionKey k = this.getChannel().register(
					((NioSelector) selector).selector, 0);
			result = new SelectionKeyOperation(this, selector, k);
		} catch (final ClosedChannelException e) {
		}
		return result;
	}

	@Override
	public void trigger() {
		try {
			final AbstractSelectableChannel c = this.getChannel();
			// A null channel is tolerated, and nothing is closed.
			if (c != null) {
				c.close();
			}
		} catch (final IOException e) {
			EngineLog.log("When closing socket: " + e, null, 138, "nio");
		}
	}
}
