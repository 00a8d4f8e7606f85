/*
 * Requests a stream's listen information and combines it with separately supplied player
 * capabilities into one seek-mode decision for the playback listener. onStart registers this
 * object as a receiver and sends a listen command. consume parses the listeninfo reply into the
 * live or on-demand type, latencies, duration, wall-clock offset, base streams and thumbnail
 * settings. Resolution waits until both consume and setPlayerInfo have run; an on-demand osa-seek
 * stream without a duration also waits for setResolvedDuration. Once resolved, queued
 * runWhenResolved actions run and the operation shuts itself down, while thumbnail URLs are built
 * from the stored clock offset and latencies.
 */
package prirono.session;

import prirono.ManagedOperation;
import prirono.collections.HashArraySet;
import prirono.collections.KeyIterator;
import prirono.collections.ObjectLongMap;
import prirono.io.AttributeParser;
import prirono.io.BinaryUnits;
import prirono.io.CharsetCodec;
import prirono.problem.ProblemFactory;
import prirono.osa2.listeners.MultiStreamInfoListener;
import prirono.osa2.listeners.PlaybackListener;
import prirono.osa2.listeners.StreamConfigurationListener;
import prirono.xml.XmlElement;
import prirono.xml.XmlNode;
import prirono.xmlsession.PacketConsumer;

public final class ListenInfoSession extends ManagedOperation implements PacketConsumer {
	/**
	 * Server wall-clock minus local time in milliseconds, taken from the wallclock attribute; -1
	 * means no wallclock was received, and getServerTime then returns -1.
	 */
	private long clockOffset = -1;
	private String thumbnailUrl = null;
	private boolean nativeSeek, osaSeek, cuePoints;
	private int thumbnailInterval = -1;
	private PlayerInfo playerInfo;

	/**
	 * Readiness flags checked by resolveIfReady: the listeninfo reply was parsed, player info was
	 * set, and the duration came from setResolvedDuration rather than from the reply.
	 */
	private boolean listenInfoReceived = false, playerIdSet = false, durationFromUrl;
	private boolean resolved = false;
	/**
	 * Runnables queued by runWhenResolved before resolution; resolveIfReady drains them once.
	 */
	private final HashArraySet pendingActions = new HashArraySet(5);
	private final PullStreamSession session;
	private final StreamConfigurationListener configListener;

	private boolean isLive;
	private boolean isOnDemand;
	private XmlNode userConfig;
	private long maxLatency;
	private long minLatency;
	private long duration;
	/**
	 * Maps each base stream name to its bitrate and is built only when the reply has a multistream
	 * child; null means a single base stream, as toString reports.
	 */
	private ObjectLongMap test;
	private final PlaybackListener playListener;
	private final MultiStreamInfoListener multiStreamListener;

	/**
	 * On-demand returns the parsed or URL-supplied duration. A live stream with both latencies
	 * returns the DVR window, e.g. minLatency 5000 and maxLatency 65000 give 60000. Anything else,
	 * including before any reply, returns -1.
	 */
	public long getDuration() {
		return isOnDemand ? duration : (isLive && hasDvr()) ? getDvrWindow() : -1;
	}

	public ListenInfoSession(PullStreamSession session, PlaybackListener playerListener, StreamConfigurationListener streamConfigurationListener, MultiStreamInfoListener multiStreamListener) {
		super(session.component);
		this.session = session;
		this.playListener = playerListener;
		this.configListener = streamConfigurationListener;
		this.multiStreamListener = multiStreamListener;

		isLive = false;
		isOnDemand = false;
		userConfig = null;
		maxLatency = -1;
		minLatency = -1;
		duration = -1;
		test = null;
	}

	@Override
	public void consume(XmlElement xml) {
		if (!xml.getAttribute("cmd", "").equals("listeninfo")) {
			return;
		}
		// Local time is read before parsing so that the clock offset is measured against the
		// moment the reply arrived.
		long timeNow = System.currentTimeMillis();
		xml.setAttribute("hasBeenHandled", "true");

		String type = xml.getAttribute("type", null);
		if ("live".equals(type)) {
			isLive = true;
		} else if ("ond".equals(type)) {
			isOnDemand = true;
		} else {
			// An unknown type returns before listenInfoReceived is set, so this message can't
			// resolve the session.
			session.logMessage("listeninfo: Got unknown type in listeninfo: " + type, 5);
			return;
		}
		userConfig = xml.findChild("userconfig", null);

		// Live replies carry latencies and on-demand replies a duration; missing or unparsable
		// attributes fall back to -1.
		if (isLive) {
			minLatency = AttributeParser.parseLongOrDefault(xml.getAttribute("minlatency", "-1"), -1);
			maxLatency = AttributeParser.parseLongOrDefault(xml.getAttribute("maxlatency", "-1"), -1);
		} else {
			duration = AttributeParser.parseLongOrDefault(xml.getAttribute("duration", "-1"), -1);
		}
		long clocktime = AttributeParser.getLongLenient(xml, "wallclock", -1);
		if (clocktime != -1) {
			// E.g. wallclock 1000500 received at local time 1000000 stores an offset of 500.
			clockOffset = clocktime - timeNow;
		}

		XmlNode multistream = xml.findChild("multistream", null);
		if (multistream != null) {
			test = new ObjectLongMap(0L);
			KeyIterator i = multistream.getChildrenNamed("basestream").iterator();
			while (i.hasNext()) {
				XmlNode e = (XmlNode)i.nextKey();
				String streamname = e.getAttribute("name", null);
				int streamBitrate = AttributeParser.parseIntOrDefault(e.getAttribute("bitrate", "-1"), -1);

				// Every basestream needs both a name and a bitrate; one bad entry shuts the
				// session down and returns before listenInfoReceived is set.
				if (streamname != null && streamBitrate != -1) {
					test.put(streamname, streamBitrate);
				} else {
					this.shutdownWithReason(ProblemFactory.protocolMessageError("Basestream node of listeninfo error: " + xml.toXmlText()));
					return;
				}
			}
		}
		XmlNode thumbnails = xml.findChild("thumbnails", null);
		if (thumbnails != null) {
			thumbnailUrl = thumbnails.getAttribute("url", null);
			// A missing url or interval shuts the session down, but parsing continues;
			// resolveIfReady then stops at its isClosed check.
			if (thumbnailUrl == null) {
				this.shutdownWithReason(ProblemFactory.protocolMessageError("listeninfo message thumbnails child node had no 'url' attribute. " + thumbnails.toString()));
			}
			thumbnailInterval = AttributeParser.getIntLenient(thumbnails, "interval", -1);
			if (thumbnailInterval == -1) {
				this.shutdownWithReason(ProblemFactory.protocolMessageError("listeninfo message thumbnails child node had no 'interval' attribute. " + thumbnails.toString()));
			}
		}

		listenInfoReceived = true;
		resolveIfReady();
	}

	/**
	 * Maps an offset back from the live edge to a thumbnail URL: server time minus minLatency
	 * minus offset, passed to buildUrl. Returns null without a wallclock or without thumbnail
	 * settings.
	 */
	public String getUrlAtOffset(int offset) {
		final long unixTime = this.getServerTime();
		if (unixTime == -1) {
			return null;
		}

		final long time = unixTime - minLatency - offset;
		final String s = this.buildUrl(time);
		return s;
	}

	@Override
	protected void onStart() {
		// The receiver is attached before the listen command goes out, so the listeninfo reply
		// reaches this object.
		offer(session.attachReceiver(this, false));
		XmlElement xml = new XmlElement("e");
		xml.setAttribute("cmd", "listen");
		session.sendMessage(xml);
	}

	private void resolveIfReady() {
		// A session that is already shut down, for example by a parse error in consume, reports
		// nothing.
		if (isClosed()) {
			return;
		}
		// When canResolveDuration is true, an on-demand osa-seek stream still lacks a duration, so
		// resolution waits for setResolvedDuration.
		if (!listenInfoReceived || !playerIdSet || canResolveDuration()) {
			session.logMessage("listeninfo: Can not report result (yet?). Got listeninfo ok: " + listenInfoReceived + ", got player-id: " + playerIdSet, 15);
			return;
		}
		session.logMessage("listeninfo: Resolving now.", 15);
		// Names and bitrates go out as parallel arrays; index i of each refers to the same base
		// stream because each bitrate is looked up by the name just stored.
		if (test != null) {
			String test2[] = new String[test.size()];
			int bitrates[] = new int[test.size()];
			Object[] streamNames = test.keysArray();
			for (int i = 0; i < streamNames.length; i++) {
				test2[i] = (String)streamNames[i];
				bitrates[i] = (int)test.get(test2[i]);
			}
			multiStreamListener.gotMultiStreamInfo(test2, bitrates);
		}
		if (userConfig != null) {
			configListener.gotStreamConfiguration(userConfig.toString());
		}
		// Live: DVR needs both latencies, native seek takes precedence over osa seek, and DVR with
		// neither falls back to no seek. On-demand: native seek first, then osa seek only with a
		// known duration, else no seek. Each branch fires one playListener callback.
		if (isLive) {
			if (hasDvr()) {
				if (nativeSeek) {
					session.logMessage("listeninfo: Initializing live stream with native DVR (" + BinaryUnits.format(getDvrWindow()) + "). Player-id: " + playerIdSet, 15);
					playListener.resolvedNativeSeek(true, playerInfo.playerId); // DVR live stream.
				} else {
					if (osaSeek) {
						session.logMessage("listeninfo: Initializing live stream with osa DVR: " + BinaryUnits.format(getDvrWindow())
								+ " (minLat: " + BinaryUnits.format(minLatency) + ", maxLat: " + BinaryUnits.format(maxLatency) + "). (cue points?: " + cuePoints + "). Player-id: " + playerIdSet, 15);
						playListener.resolvedOsaSeek(true, getDvrWindow(), playerInfo.playerId); // DVR live stream.
					} else {
						session.logMessage("listeninfo: Listeninfo says that there is DVR, but selplayertype says that neither native-seek nor osa-seek is possible. (minLat: "
								+ BinaryUnits.format(minLatency) + ", maxLat: " + BinaryUnits.format(maxLatency) + "). We tell the api-user that it is a non-DVR live stream.", 10);
						playListener.resolvedNoSeek(true, playerInfo.playerId); // Non-DVR live stream.
					}
				}
			} else {
				session.logMessage("listeninfo: Initializing live stream (without DVR). Player-id: " + playerIdSet, 15);
				playListener.resolvedNoSeek(true, playerInfo.playerId); // Non-DVR live stream.
			}
		} else {
			if (nativeSeek) {
				session.logMessage("listeninfo: Initializing on-demand native seek stream. Player-id: " + playerIdSet, 15);
				playListener.resolvedNativeSeek(false, playerInfo.playerId); // Seekable on-demand stream.
			} else {
				if (osaSeek) {
					if (duration != -1) {
						session.logMessage("listeninfo: Initializing on-demand osa seek stream. Duration: " + BinaryUnits.format(duration) + "(is from url:" + durationFromUrl
								+ ") . Player-id: " + playerIdSet, 15);
						playListener.resolvedOsaSeek(false, duration, playerInfo.playerId); // osa-seekable on-demand stream.
					} else {
						session.logMessage("listeninfo: Neither listeninfo nor the first url had a duration for this on-demand stream, but selplayertype says that osaseek is possible. ", 10);
						playListener.resolvedNoSeek(false, playerInfo.playerId); // Non-duration on-demand stream.
					}
				} else {
					session.logMessage("listeninfo: Selplayertype says that neither native-seek nor osa-seek nor cue-points is possible for this ondemand stream. (minLat: "
							+ BinaryUnits.format(minLatency) + ", maxLat: " + BinaryUnits.format(maxLatency) + "). We tell the api-user that it is a non-DVR live stream.", 10);
					playListener.resolvedNoSeek(false, playerInfo.playerId); // Non-seekable on-demand stream.
				}
			}
		}
		// resolved is set before the queued actions run, so a runWhenResolved call made from
		// inside one of them runs at once instead of landing in the set being cleared.
		resolved = true;

		if (!pendingActions.isEmpty()) {
			// The queue is copied and cleared first, so the actions run from a snapshot.
			Runnable[] temp = new Runnable[pendingActions.size()];
			pendingActions.fillArray(temp);
			pendingActions.clear();
			for (int i = 0; i < temp.length; i++) {
				temp[i].run();
			}
		}
		// Closing is the last step; a later call into resolveIfReady returns at its isClosed
		// check.
		shutdownWithCode(40001);
	}

	/**
	 * This is the second readiness input. It may arrive before or after the listeninfo reply, and
	 * whichever comes last triggers resolution.
	 */
	public void setPlayerInfo(PlayerInfo playerInfo2, boolean native_seek, boolean osa_seek, boolean cue_point_seek) {
		playerIdSet = true;
		this.playerInfo = playerInfo2;
		nativeSeek = native_seek;
		osaSeek = osa_seek;
		cuePoints = cue_point_seek;
		resolveIfReady();
	}

	@Override
	public String toString() {
		if (!listenInfoReceived) {
			return "no data";
		}
		String s = "";
		if (isLive) {
			s += "live, minLatency: " + minLatency + ", maxLatency: " + maxLatency + ", ";
		} else if (isOnDemand) {
			s += "ond, duration: " + duration + ", ";
		}
		if (test == null) {
			s += "basestream, ";
		} else {
			s += "multistream (" + CharsetCodec.formatArray(test.keysArray()) + "), ";
		}
		if (userConfig != null) {
			s += userConfig.toXmlText() + ", ";
		}
		return s;
	}

	/**
	 * The id is time divided by the interval, plus one, using integer division: interval 10000 and
	 * time 975000 give 985000/10000 = 98, which is appended to the URL prefix. Returns null until
	 * both thumbnail settings have been parsed.
	 */
	public String buildUrl(long time) {
		String url = null;
		if (thumbnailUrl != null && thumbnailInterval != -1) {
			long id = ((thumbnailInterval + time) / thumbnailInterval);
			url = thumbnailUrl + id;
		}
		return url;
	}

	private long getServerTime() {
		if (clockOffset == -1) {
			return -1;
		} else {
			return System.currentTimeMillis() + clockOffset;
		}
	}

	/**
	 * Runs the action now if resolved, else queues it for resolveIfReady; queued actions don't run
	 * if the session closes without resolving.
	 */
	public void runWhenResolved(Runnable r) {
		if (isResolved()) {
			r.run();
		} else {
			pendingActions.accepts(r);
		}
	}

	/**
	 * Accepted only while canResolveDuration holds, so a second call, or a call for a live or
	 * native-seek stream, is ignored. durationFromUrl is set even for a value of -1, and the
	 * stream then resolves as no seek.
	 */
	public void setResolvedDuration(long durationMillis) {
		if (canResolveDuration()) {
			session.logMessage("listeninfo: Setting resolved duration from url: " + durationMillis, 15);
			duration = durationMillis;
			durationFromUrl = true;
			resolveIfReady();
		}
	}

	public boolean isResolved() {
		return resolved;
	}

	public boolean isOnDemand() {
		return isOnDemand;
	}

	/**
	 * DVR exists only when the reply gave both latencies; the window is their difference.
	 */
	private boolean hasDvr() {
		return maxLatency != -1 && minLatency != -1;
	}

	private long getDvrWindow() {
		return maxLatency - minLatency;
	}

	/**
	 * True only while waiting for a URL-supplied duration; before setPlayerInfo, osaSeek is false,
	 * so this is false then too.
	 */
	public boolean canResolveDuration() {
		return !resolved && listenInfoReceived && isOnDemand && !nativeSeek && osaSeek && duration == -1 && !durationFromUrl;
	}

	public PlayerInfo getPlayerInfo() {
		return playerInfo;
	}
}
