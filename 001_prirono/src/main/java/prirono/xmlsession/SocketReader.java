/*
 * Listener that reads the socket into the connection's read buffer and turns each complete C
 * string in that buffer into a parsed XML element for the connection's consumer. End of stream
 * fails the connection with code 40103. An incomplete fragment larger than 1 MiB, or a parse
 * error, fails it with code 40029. A smaller incomplete string stays buffered until more bytes
 * arrive.
 */
package prirono.xmlsession;

import prirono.SourceListener;
import prirono.EngineLog;
import prirono.io.CodecException;
import prirono.io.EndOfBufferException;
import prirono.xml.XmlElement;
import prirono.xml.XmlParser;

public class SocketReader implements SourceListener {
	final XmlSocketConnection socket;

	public void perform() {
		final int howmuch = socket.socket.read(XmlSocketConnection
				.getReadBuffer(socket));
		// A read of 0 bytes does nothing; only -1 counts as end of stream.
		if (howmuch == -1) {
			EngineLog.logInfo("Got eof when reading from socket", 15,
					XmlSocketConnection.getName(socket));
			XmlSocketConnection.failWith(socket, 40103);
		}

		else if (howmuch != 0) {
			// Loops so that a single read can deliver several complete strings.
			while (!XmlSocketConnection.getReadBuffer(socket).isEmpty()) {
				String data;
				try {
					data = XmlSocketConnection.getReadBuffer(socket)
							.readCString();
				} catch (EndOfBufferException ex) {
					// 1024 * 1024 bytes is 1 MiB. An incomplete fragment of that size or below is
					// not an error.
					if (XmlSocketConnection.getReadBuffer(socket)
							.available() > 1024 * 1024)
						{
						EngineLog.logInfo("Xml document too large: "
								+ XmlSocketConnection.getReadBuffer(socket)
										.available(), 10,
								XmlSocketConnection.getName(socket));
						XmlSocketConnection.failWith(socket,
								40029);
					}
					// If we cannot read a string we should wait for more
					// bytes to come in
					break;
				}
				XmlElement child;
				try {
					child = XmlParser.parseString(data);
				} catch (CodecException ex) {
					EngineLog.logInfo("When parsing " + data + " from socket: "
							+ ex, 15,
							XmlSocketConnection.getName(socket));
					XmlSocketConnection.failWith(socket, 40029);
					// Stops after the failure, so any later strings in the buffer are not parsed.
					break;
				}

				if (socket.shouldLogPacket(data, child))
					EngineLog.logInfo("We received on socket:\n" + data,
							15, XmlSocketConnection
									.getName(socket));
				// Each element reaches the consumer in the order its string appeared in the
				// buffer.
				XmlSocketConnection.getConsumer(socket).consume(child);
			}
		}
	}

	SocketReader(XmlSocketConnection socket) {
		super();
		this.socket = socket;
	}
}
