package prirono.xmlsession;

import prirono.ManagedOperation;
import prirono.TaskContext;
import prirono.collections.ObjectHashMap;
import prirono.io.CodecException;
import prirono.problem.ProblemFactory;
import prirono.xml.XmlElement;

/**
 * Base class for xml sessions that hand the packets they consume to dispatch.
 */

public abstract class AbstractXmlSession extends ManagedOperation implements
		XmlSession {
	private PacketConsumer consumer;
	private final ObjectHashMap handlers = new ObjectHashMap();

	/**
	 * Once closed, all packets are ignored; a CodecException thrown by dispatch shuts the session
	 * down.
	 */
	public final void consume(XmlElement arg) {
		if (!isClosed()) {
			String command = arg.getAttribute("cmd", arg
					.getName2());

			// The handler that is looked up is never used.
			NoOpRunnable handler = (NoOpRunnable) handlers.get(command);

			try {
				dispatch(arg);
			} catch (CodecException ex) {
				onError(ex);
			}
		}
	}	
	
	public AbstractXmlSession(TaskContext context){
		super(context);
	}

	public final void sendToConsumer(XmlElement msg) {
		// Nothing is sent after close, and consumer must be set before use.
		if (!isClosed())
			consumer.consume(msg);
	}

	public final void setConsumer(PacketConsumer consumer) {
		this.consumer = consumer;
	}

	protected abstract void dispatch(XmlElement nested) throws CodecException;

	/**
	 * Shuts down with a local failure for the given codec error.
	 */
	protected final void onError(CodecException ex) {
			shutdownWithReason(ProblemFactory.localFailure(ex));
		};
}
