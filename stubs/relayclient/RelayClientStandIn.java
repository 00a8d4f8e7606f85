/*
 * Stand-in for the engine's native relay client (started as ./RelayClient -dalvikport:N), which is
 * outside code that can't be had. It speaks the engine's loopback XML (NUL-terminated elements):
 * the dalvik control link, the OSA handshake and the pull/push sessions. A pull's link names its
 * media (prirono://host[:port]/path -> http://host[:port]/path); the stand-in fetches it over HTTP
 * and relays the bytes to the player on its own loopback web server. A refused source is reported
 * as the engine's problem (401 auth expired, 403 admin, 451 geofilter, else not available).
 * A push registers its source url for its link, and later pulls of that link relay it.
 * The service runs it through the RelayClient launcher beside it; tests may run it in the JVM.
 */
package relayclient;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class RelayClientStandIn {
	private final ServerSocket osaServer;
	private final ServerSocket mediaServer;
	/** Relays waiting for the player, by the path of their player url. */
	private final Map<String, HttpURLConnection> relays = new ConcurrentHashMap<String, HttpURLConnection>();
	/** Source urls of pushed links. */
	private final Map<String, String> pushes = new ConcurrentHashMap<String, String>();

	/**
	 * Binds the OSA port on any free loopback port and the media server on mediaHostPort
	 * ("host:port"), or on any free loopback port when it is null.
	 */
	public RelayClientStandIn(String mediaHostPort) throws IOException {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		osaServer = new ServerSocket(0, 50, loopback);
		mediaServer = new ServerSocket();
		mediaServer.setReuseAddress(true);
		if (mediaHostPort == null) {
			mediaServer.bind(new InetSocketAddress(loopback, 0));
		} else {
			int colon = mediaHostPort.lastIndexOf(':');
			mediaServer.bind(new InetSocketAddress(mediaHostPort.substring(0, colon), Integer.parseInt(mediaHostPort.substring(colon + 1))));
		}
		accept(osaServer, true);
		accept(mediaServer, false);
	}

	public int getOsaPort() {
		return osaServer.getLocalPort();
	}

	public void close() throws IOException {
		osaServer.close();
		mediaServer.close();
	}

	public static void main(String[] args) throws Exception {
		int dalvikPort = -1;
		for (String a : args) {
			if (a.startsWith("-dalvikport:")) {
				dalvikPort = Integer.parseInt(a.substring("-dalvikport:".length()));
			}
		}
		String media = null;
		File setup = new File("setup.xml");
		if (setup.exists()) {
			String ipp = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(setup).getDocumentElement().getAttribute("LocalWebServerIpp");
			media = ipp.length() == 0 ? null : ipp;
		}
		RelayClientStandIn relay = new RelayClientStandIn(media);
		// The control link: tell the service the OSA port, then wait for shutdownclient or EOF.
		Socket control = new Socket("127.0.0.1", dalvikPort);
		OutputStream out = control.getOutputStream();
		write(out, "<e id=\"c1\" cmd=\"open\" type=\"dalvik\" osaport=\"" + relay.getOsaPort() + "\" sendnwevents=\"false\"/>");
		InputStream in = control.getInputStream();
		Element e;
		while ((e = read(in)) != null && !"shutdownclient".equals(e.getAttribute("cmd"))) {
		}
		System.exit(0);
	}

	private void accept(final ServerSocket server, final boolean osa) {
		thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket s = server.accept();
						thread(new Runnable() {
							public void run() {
								try {
									if (osa) {
										new OsaConnection(s).run();
									} else {
										serveMedia(s);
									}
								} catch (Exception e) {
									// The peer went away.
								} finally {
									closeQuietly(s);
								}
							}
						});
					}
				} catch (IOException e) {
					// Closed.
				}
			}
		});
	}

	/**
	 * Answers a player's GET of a player url with the source's status, type, length and bytes.
	 */
	private void serveMedia(Socket s) throws IOException {
		InputStream in = s.getInputStream();
		StringBuilder head = new StringBuilder();
		int c;
		while (head.indexOf("\r\n\r\n") < 0 && (c = in.read()) != -1) {
			head.append((char) c);
		}
		String[] request = head.toString().split(" ");
		OutputStream out = s.getOutputStream();
		HttpURLConnection source = request.length > 1 ? relays.remove(request[1]) : null;
		if (source == null) {
			out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			return;
		}
		try {
			StringBuilder reply = new StringBuilder("HTTP/1.1 " + source.getResponseCode() + " " + source.getResponseMessage() + "\r\nConnection: close\r\n");
			if (source.getContentType() != null) {
				reply.append("Content-Type: ").append(source.getContentType()).append("\r\n");
			}
			if (source.getContentLengthLong() >= 0) {
				reply.append("Content-Length: ").append(source.getContentLengthLong()).append("\r\n");
			}
			out.write(reply.append("\r\n").toString().getBytes(StandardCharsets.US_ASCII));
			InputStream body = source.getInputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = body.read(buf)) != -1) {
				out.write(buf, 0, n);
				out.flush();
			}
		} finally {
			source.disconnect();
		}
	}

	/**
	 * One OSA link: the handshake, then the sessions keyed by their id.
	 */
	private final class OsaConnection {
		private final Socket socket;
		private final String authId = UUID.randomUUID().toString();
		private final Map<String, Map<String, String>> sessions = new HashMap<String, Map<String, String>>();

		OsaConnection(Socket socket) {
			this.socket = socket;
		}

		void run() throws Exception {
			InputStream in = socket.getInputStream();
			Element e = read(in);
			if (e == null || !"prirono-connect".equals(e.getTagName())) {
				return;
			}
			send("<prirono-accept authid=\"" + authId + "\"/>");
			while ((e = read(in)) != null) {
				handle(e);
			}
			for (String id : sessions.keySet()) {
				stopAll(id);
			}
		}

		private void handle(Element e) throws IOException {
			String id = e.getAttribute("id");
			String cmd = e.getAttribute("cmd");
			Map<String, String> session = sessions.get(id);
			if ("open".equals(cmd)) {
				session = new HashMap<String, String>();
				session.put("link", e.getAttribute("unexpandedoctolink"));
				session.put("type", e.getAttribute("type"));
				sessions.put(id, session);
				if ("push".equals(e.getAttribute("type"))) {
					pushes.put(session.get("link"), e.getAttribute("url"));
				}
				reply(id, "isopen", "protocol2", "true", "authid", authId);
			} else if (session == null) {
				return;
			} else if ("playertype".equals(cmd)) {
				Element player = firstChild(e, "player");
				if (player != null) {
					reply(id, "selplayertype", "player", player.getAttribute("id"), "nativeseek", "false", "osaseek", "false", "cuepoints", "false");
				}
			} else if ("setoptions".equals(cmd)) {
				session.put("authinfo", e.getAttribute("authinfo"));
				session.put("authhash", e.getAttribute("authhash"));
			} else if ("listen".equals(cmd)) {
				reply(id, "listeninfo", "type", "live", "wallclock", "" + System.currentTimeMillis());
			} else if ("play".equals(cmd)) {
				play(id, session, e.getAttribute("pid"));
			} else if ("stop2".equals(cmd)) {
				HttpURLConnection relay = relays.remove("/" + id + "/" + e.getAttribute("pid"));
				if (relay != null) {
					relay.disconnect();
				}
				reply(id, "isstopped2", "pid", e.getAttribute("pid"));
			} else if ("close".equals(cmd)) {
				stopAll(id);
				sessions.remove(id);
				if ("push".equals(session.get("type"))) {
					pushes.remove(session.get("link"));
				}
				reply(id, "close");
			}
		}

		/**
		 * Opens the source of the session's link; the player url is reported once it answers 2xx.
		 */
		private void play(String id, Map<String, String> session, String pid) throws IOException {
			String link = session.get("link");
			String source = pushes.get(link);
			if (source == null) {
				String rest = link.toLowerCase().startsWith("prirono://") ? link.substring("prirono://".length()) : link;
				int query = rest.indexOf('?');
				source = "http://" + (query < 0 ? rest : rest.substring(0, query));
			}
			int status;
			HttpURLConnection c = null;
			try {
				c = (HttpURLConnection) new URL(source).openConnection();
				if (session.get("authinfo") != null) {
					c.setRequestProperty("Authorization", session.get("authinfo") + " " + session.get("authhash"));
				}
				status = c.getResponseCode();
			} catch (IOException ex) {
				status = -1;
			}
			if (status >= 200 && status < 300) {
				String path = "/" + id + "/" + pid;
				relays.put(path, c);
				reply(id, "url", "pid", pid, "playerurl", "http://127.0.0.1:" + mediaServer.getLocalPort() + path);
				return;
			}
			if (c != null) {
				c.disconnect();
			}
			String items = status == 401 ? "admin,authexpired" : status == 403 ? "admin" : status == 451 ? "admin,geofilter" : status == 404 ? "link,notfound" : "link";
			StringBuilder problem = new StringBuilder("<problem errno=\"302\" http=\"" + status + "\" msgs=\"StreamNotAvailable\">");
			for (String item : items.split(",")) {
				problem.append("<pitem problemid=\"").append(item).append("\"/>");
			}
			sessions.remove(id);
			send("<e id=\"" + escape(id) + "\" cmd=\"close\">" + problem + "</problem></e>");
		}

		private void stopAll(String id) {
			for (String path : relays.keySet()) {
				if (path.startsWith("/" + id + "/")) {
					HttpURLConnection relay = relays.remove(path);
					if (relay != null) {
						relay.disconnect();
					}
				}
			}
		}

		private void reply(String id, String cmd, String... attributes) throws IOException {
			StringBuilder b = new StringBuilder("<e id=\"" + escape(id) + "\" cmd=\"" + cmd + "\"");
			for (int i = 0; i < attributes.length; i += 2) {
				b.append(' ').append(attributes[i]).append("=\"").append(escape(attributes[i + 1])).append('"');
			}
			send(b.append("/>").toString());
		}

		private synchronized void send(String xml) throws IOException {
			write(socket.getOutputStream(), xml);
		}
	}

	static void write(OutputStream out, String xml) throws IOException {
		out.write(xml.getBytes(StandardCharsets.UTF_8));
		out.write(0);
		out.flush();
	}

	/**
	 * Reads one NUL-terminated element; null at the end of the stream.
	 */
	static Element read(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) > 0) {
			b.write(c);
		}
		if (c == -1) {
			return null;
		}
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(b.toByteArray())).getDocumentElement();
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static Element firstChild(Element e, String name) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(n.getNodeName())) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void thread(Runnable r) {
		Thread t = new Thread(r, "relayclient");
		t.setDaemon(true);
		t.start();
	}

	private static void closeQuietly(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
			// Already closed.
		}
	}
}
