/*
 * A socket connection that writes every sent or received XML packet, prefixed by its direction, to
 * the log of the OctoSystemCore behind its task's ConnectionHandler, and returns true for each
 * packet.
 */
package prirono.session;

import prirono.ListeningSocket;
import prirono.TaskContext;
import prirono.io.ReadableBuffer;
import prirono.xml.XmlNode;
import prirono.xmlsession.XmlSocketConnection;

public class ConnectionLogger extends XmlSocketConnection {
	final SocketConnectedTask task;

	ConnectionLogger(SocketConnectedTask __task, TaskContext component,
			ReadableBuffer input, ListeningSocket parentSocket,
			String debugSwitch) {
		super(component, input, parentSocket, debugSwitch);
		this.task = __task;
	}

	@Override
	public boolean shouldLogPacket(String direction, XmlNode xml) {
		ConnectionHandler.getCore(task.owner).logMessage(direction+": "+xml.toXmlText(),15,"scon");
        return true;
	}
}
