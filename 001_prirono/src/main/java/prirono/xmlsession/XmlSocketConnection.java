/*
 * Carries XML packets over a listening socket, each one written as a C string. SocketReader reads
 * incoming bytes into readBuffer, which may already hold data from a given buffer, and sends the
 * parsed elements to the consumer. Outgoing elements are indented, written to writeBuffer and
 * pushed out by a StreamReader that onStart creates, so consume relies on onStart having run. When
 * a child result arrives, the reader is drained before the normal handling.
 */
package prirono.xmlsession;

import prirono.SourceListener;
import prirono.ChildShutdown;
import prirono.ListeningSocket;
import prirono.EngineLog;
import prirono.ManagedOperation;
import prirono.StreamReader;
import prirono.TaskContext;
import prirono.io.OctoBuffer;
import prirono.io.ReadableBuffer;
import prirono.xml.XmlElement;
import prirono.xml.XmlNode;

public class XmlSocketConnection extends ManagedOperation implements XmlHandler {
	private PacketConsumer consumer;
	private final OctoBuffer readBuffer = new OctoBuffer();
	private final SourceListener socketReader = new SocketReader(this);
	public final ListeningSocket socket;
	private String name;
	/** Created and set when onStart is called. */
	private OctoBuffer writeBuffer;
	private StreamReader reader;

	@Override
	public final void onResult(ChildShutdown result) {
		reader.drain();
		super.onResult(result);
	}

	protected final void onStart() {
		writeBuffer = new OctoBuffer();
		reader = new StreamReader(socket, writeBuffer);
		// The reader starts disabled, and consume resumes it after each write.
		reader.setEnabled(false);
		track(reader);
		socket.addListener(socketReader);
		reader.start();
	}

	public boolean shouldLogPacket(String data, XmlNode child) {
		return false;
	}

	public final void setConsumer(PacketConsumer consumer) {
		this.consumer = consumer;
	}

	public final void consume(XmlElement arg) {
		if (isOpen()) {
			final String data = arg.toIndentedString(2);
			if (shouldLogPacket(data, arg))
				EngineLog.logInfo("We send on socket:\n" + arg, 15,
						name);

			writeBuffer.writeCString(data);
			reader.resume();
			// 10 * 1024 * 1024 bytes is 10 MiB of unsent data. Past that, the connection fails
			// with 40029 after the write has already been buffered.
			if (writeBuffer.available() > 10 * 1024 * 1024) {
				EngineLog
						.logInfo(
								"There are "
										+ writeBuffer.available()
										+ " bytes in the buffer, we shutdown as the other end is most likely not reading data",
								138, name);
				fail(40029);
			}
		}
	}

	static String getName(XmlSocketConnection socket) {
		return socket.name;
	}

	static PacketConsumer getConsumer(XmlSocketConnection socket) {
		return socket.consumer;
	}

	static boolean failWith(XmlSocketConnection socket, int code) {
		return socket.fail(code);
	}

	static OctoBuffer getReadBuffer(XmlSocketConnection socket) {
		return socket.readBuffer;
	}
	
	public XmlSocketConnection(TaskContext context, ReadableBuffer buffer,
			ListeningSocket socket, String name) {
		super(context);
		this.socket = socket;
		this.name = name;

		// Bytes received earlier are taken in first, so SocketReader parses them together with new
		// data.
		if (buffer != null)
			readBuffer.readFrom(buffer);

		track(socket);
	}
}
