/*
 * Abstract base combining ProtocolHandler with PacketHandler, constructed around a TaskContext.
 */
package prirono;

public abstract class PrefixCallback extends ProtocolHandler implements PacketHandler {
	protected PrefixCallback(TaskContext ctx) {
		super(ctx);
	}
}
