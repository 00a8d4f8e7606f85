/*
 * Plays one stream through a parent PullStreamSession by sending a "play" request and then
 * handling the messages that carry its play id. attachPullSession sets the parent and starts the
 * session. onStart assigns a fresh play id, registers as a receiver, and sends the play message
 * with any options, extra params, local-put key and seek request. "url" replies are queued and
 * released to the pull session one at a time: a url that is not marked playAfterBuffer clears the
 * queue and is released at once, while a buffered url waits until the previous one has stopped.
 * Status messages update change trackers, which then notify the registered listeners. Stopping
 * sends "stop2" for the play id, provided the parent is still alive.
 */
package prirono.session;

import prirono.ChildShutdown;
import prirono.EngineLog;
import prirono.ManagedOperation;
import prirono.TaskContext;
import prirono.io.AttributeParser;
import prirono.io.CodecException;
import prirono.xml.XmlElement;
import prirono.xml.XmlNode;
import prirono.osa2.listeners.MultiStreamInfoListener;
import prirono.osa2.listeners.StreamInfoListener;
import prirono.osa2.listeners.StreamSignalListener;
import prirono.osa2.listeners.TimeInfoListener;
import prirono.osa2.listeners.UMetaDataListener;
import prirono.collections.ObjectHashMap;
import prirono.collections.ObjectMap;
import prirono.collections.RingList;
import prirono.xmlsession.PacketConsumer;
import prirono.problem.InternalProblem;
import prirono.problem.ProblemFactory;

/**
 * A play session plays one stream inside a parent pull session and handles the
 * messages the pull session receives for its play id.
 */
public final class PlaySession
		extends ManagedOperation
		implements PacketConsumer, StreamSignalListener {

	/**
	 * Set true once a "url" message has been accepted; without a local-put key, isActive depends
	 * on this flag.
	 */
	private boolean urlReady = false;
	public Runnable startCallback = null;
	private PullStreamSession pullSession = null;
	/**
	 * Null until onStart assigns it, so log output shows "[no pid]" before then.
	 */
	private String playId = null;
	/**
	 * The pending time-info probe; it is started in onStart, or at once by requestTimeInfo if the
	 * session is already started.
	 */
	private ProbeTimeSession timeRequest = null;
	private final StringChangeTracker streamStatus = new StringChangeTracker(this);
	private final IntChangeTracker rateStatus = new IntChangeTracker(this);
	private final StringChangeTracker sourceStatus = new StringChangeTracker(this);
	private final StringChangeTracker mcastStatus = new StringChangeTracker(this);
	private final ObjectHashMap extraParams = new ObjectHashMap();
	/**
	 * Holds UrlPlaying items that have not yet been released to the pull session; the first item
	 * is the next one to release.
	 */
	private final RingList urlQueue = new RingList();
	/**
	 * The last url handed to the pull session; while it is null, the next release waits for the
	 * playback info to resolve.
	 */
	private UrlPlaying releasedUrl = null;
	/**
	 * The same callback object is used both as the stopAction of a released url and as the wait
	 * registered with runWhenResolved.
	 */
	private final Runnable queueReleaseCallback = new OdStartTask(this);
	private QosStatistic streamOptions;
	private byte seekMode;
	private final long seekValue;
	private final String localPutKey;
	private final String logTag;
	private StreamInfoListener streamInfoListener;
	private TimeInfoListener timeInfoListener;
	private UMetaDataListener uMetaDataListener;
	private MultiStreamInfoListener multiStreamInfoListener;
	private StreamSignalListener streamSignalListener;

	/**
	 * Shared by all play sessions, so play ids are unique across instances within the class
	 * loader.
	 */
	private static int sessionCounter = 0;

	private PlaySession(byte seekMode, long seekValue, TaskContext ctx, String localPutKey, String logTag) {
		super(ctx);
		this.seekMode = seekMode;
		this.seekValue = seekValue;
		this.localPutKey = localPutKey;
		this.logTag = logTag;
	}

	/**
	 * Create a play session with the settings of an existing one.
	 * @param from an existing play session (to copy some settings from)
	 */
	public PlaySession(final PlaySession from) {
		// Goes through the four-argument constructor, so the copy never has a local-put key. The
		// pull session and play id are not copied either.
		this(from.seekMode, from.seekValue, from.component, from.logTag);
		startCallback = from.startCallback;
		extraParams.addAll(from.extraParams);
		if (from.streamOptions != null) {
			// A new QosStatistic is made for this session; only the buffering and dropped report
			// flags are taken from the source.
			setOptions(new QosStatistic(this, component, logTag));
			this.streamOptions.setReportFlags(from.streamOptions.reportBuffering, from.streamOptions.reportDropped);
		}
		this.streamInfoListener = from.streamInfoListener;
		this.timeInfoListener = from.timeInfoListener;
		this.uMetaDataListener = from.uMetaDataListener;
		this.multiStreamInfoListener = from.multiStreamInfoListener;
		this.streamSignalListener = from.streamSignalListener;
	}

	@Override
	protected void onStart() {
		// The pull session must be attached and ready; otherwise the session shuts down with an
		// interrupted error and sends nothing.
		if (pullSession == null) {
			shutdownWithReason(ProblemFactory.interruptedError("Pull session must be set before calling start."));
		} else if (!pullSession.isReady()) {
			shutdownWithReason(ProblemFactory.interruptedError("Pull session must be open before calling start."));
		} else {
			if (startCallback != null) startCallback.run();
			// A new id is drawn on each start, so replies meant for an earlier play session no
			// longer match in consume.
			playId = nextPlayId();
			registerChild(pullSession);
			// Registers as a receiver before the play message is sent, so the first reply for this
			// pid is not missed.
			offer(pullSession.attachReceiver(this, false));
			offer(new RefreshPlayStateTask(this));
			final XmlElement play = new XmlElement("e");
			play.setAttribute("cmd", "play");
			play.setAttribute("pid", playId);
			if (streamOptions != null) {
				final XmlElement optionsxml = streamOptions.buildPlayMessage(pullSession);
				if (optionsxml != null) play.addChild(optionsxml);
			}
			if (!extraParams.isEmpty()) {
				play.addAttributes(extraParams);
			}
			if (localPutKey != null) {
				play.setAttribute("localput", localPutKey);
			}
			if (pullSession.cuePointsAllowed) play.setAttribute("sendtime", "true");
			final XmlElement seek = buildSeekRequest();
			if (seek != null) play.addChild(seek);
			// Listeners get the current tracker values before the play request goes out. Both
			// notify methods stay silent unless the pull session reports this session as playing.
			notifyStreamInfo();
			notifySourceInfo();
			pullSession.sendMessage(play);
			// The probe is started only after the play message, because it needs the play id that
			// was just assigned.
			if (timeRequest != null) {
				timeRequest.setPid(playId);
				timeRequest.start();
			}
			if (streamOptions != null) {
				streamOptions.onSessionReady();
			}
		}
	}

	@Override
	public void consume(final XmlElement message) {
		// Messages for other play ids are ignored. Matched ones are marked "hasBeenHandled" on the
		// message itself, so the pull session can see that one receiver took them.
		if (!message.getAttribute("pid", "").equals(playId + "")) {
			return;
		}
		message.setAttribute("hasBeenHandled", "true");

		String cmd = message.getAttribute("cmd", "");
		if (cmd.equals("url")) {
			UrlPlaying item;
			try {
				// If the url message cannot be decoded, the error is reported to the pull session
				// and nothing is queued.
				item = new UrlPlaying(message, streamOptions, this, component);
			} catch (CodecException ex) {
				pullSession.reportError(ex.getMessage());
				return;
			}
			if (streamOptions != null) {
				streamOptions.reset();
			}
			// For example, with seek mode 6, a duration of 120000 and a seekValue of 30, the
			// position becomes 120 * 30 = 3600.
			item.setPosition(resolveSeekValue(item.duration));
			urlReady = true;
			if (pullSession.playback.canResolveDuration()) {
				pullSession.playback.setResolvedDuration(item.duration);
			}
			queueUrl(item);
		} else if (cmd.equals("isstopped2")) {
			// "isstopped2" while still open means the server ended playback, so the problem is
			// read from the message. Otherwise a stop is already under way and this completes it
			// with the play id.
			if (isOpen()) {
				shutdownWithReason(InternalProblem.fromElement(message, true));
			} else {
				onResult((Object) (playId + ""));
			}
		} else if (cmd.equals("statusstream")) {
			// The single | makes both updateValue calls run, so both trackers take their new
			// values even when the first one reports true.
			if (streamStatus.updateValue(message.getAttribute("stream", null)) |
					rateStatus.updateValue(AttributeParser.parseIntOrDefault(message.getAttribute("rateset", "-1"), -1))) {
				notifyStreamInfo();
			}
			if (sourceStatus.updateValue(message.getAttribute("source", null)) |
					mcastStatus.updateValue(message.getAttribute("mcaststatus", null))) {
				notifySourceInfo();
			}
		} else if (timeRequest != null && timeRequest.handleTimeInfo(message)) {
			log("Time req answered. ", 15);
		} else if (cmd.equals("timeinfo") && !message.hasAttribute("tid")) {
			final TimeInfo interpreted = ProbeTimeSession.parseTimeInfo(message);
			log("Got " + interpreted, 15);
			if (timeInfoListener == null) return;
			timeInfoListener.gotTimeInfo(interpreted);
		} else if (cmd.equals("umeta")) {
			if (uMetaDataListener != null) {
				final String umetaType = message.getAttribute("umetatype", null);
				final XmlNode umetaNode = message.findChild("umeta", null);
				final ClientInfo clientInfo = ClientInfo.fromBundle(message.findChild("clientinfo", null));
				final String umetaString = umetaNode.toString();
				uMetaDataListener.gotUMetaData(umetaType, umetaString, clientInfo);
			} else {
				this.log("We got some umeta-data, but no listener was registered on the StreamPlayer.", 15);
			}
		} else {
			log("Unknown message with pid " + playId + ": " + cmd, 15);
		}
	}

	@Override
	public void onResult(final ChildShutdown result) {
		this.log("Stop called on play session.", 15);
		// When the session is already closed, or the parent is closed, only the base class
		// handling runs and no stop message is sent.
		if (!isOpen()) {
			super.onResult(result);
		} else if ((pullSession != null && pullSession.isClosed())) {
			this.log("Stop called on play session, but parent pull session is also shut down, so we do nothing here.", 15);
			super.onResult(result);
		} else {
			this.log(pullSession + "Stopping play session.", 15);
			// The status swap and the base handling come before the "stop2" message is sent to the
			// parent.
			swapStatus(10007);
			super.onResult(result);
			final XmlElement stopMessage = new XmlElement("e");
			stopMessage.setAttribute("cmd", "stop2");
			stopMessage.setAttribute("pid", playId + "");
			pullSession.sendMessage(stopMessage);
		}
	}

	protected void log(String str, int loglevel) {
		// For a pull log prefix "P" and play id "3", the category is "P-play-3".
		final String p = pullSession == null ? "[no pull parent]" : pullSession.logPrefix;
		final String me = playId == null ? "[no pid]" : playId;
		final String logCategory = (p + "-play-" + me);
		EngineLog.logInfo(logCategory + ": " + str, loglevel, logTag);
	}

	public void setOptions(QosStatistic from) {
		this.streamOptions = from;
	}

	public boolean isActive() {
		boolean active = true;
		// Without a local-put key the session counts as active only after a url arrived; with one,
		// being started is enough.
		if (localPutKey == null) {
			active = (isOpen() && urlReady);
		} else {
			active = isOpen() && isStarted();
		}
		return active;
	}

	/**
	 * Replies at once when the session is closed or not yet active. Otherwise it starts a
	 * time-info probe, and TimeInfoHandler builds the reply when that probe answers.
	 */
	public void reportStatus(final boolean includeLive, final String sessionName, final SessionStatus previousStatus, final ProbeReplyListener handler) {
		// The status is named after the pull session, so the pull session must already be
		// attached.
		final SessionStatus status = new SessionStatus(pullSession.getName(), "pulling");
		if (isClosed()) {
			final InternalProblem problem = InternalProblem.fromSource(this, false);
			if (problem == null) {
				status.setStatus("No description available. ", 0, "Play session is closed without a problem.", true);
			} else {
				status.setStatus("Play session is closed. with error: " + problem.errno + ". (" + problem.toString() + "). ", 0, null, true);
			}
			handler.onReply(status);

		} else if (!isActive()) {
			if (previousStatus == null) {
				status.setStatus("Starting up. ", 2, "Play session is initializing ... ", true);
			} else {
				status.setStatus(previousStatus.getCoreMessage() + "Restarting. ", 2, "Session is opening", true);
			}
			handler.onReply(status);
		} else {
			requestTimeInfo(includeLive, new TimeInfoHandler(this, status, handler));
		}
	}

	private void releaseUrl(final UrlPlaying url, String info) {
		// Removes the url from the queue, keeps it as the current released url, and gives it the
		// queue callback as its stop action, so its stop can trigger the next release. Then it
		// passes the url details to the pull session.
		log("Releasing the url '" + url.playerUrl + "' from the pending url queue since " + info, 15);
		urlQueue.removeObject(url);
		releasedUrl = url;
		releasedUrl.stopAction = queueReleaseCallback;
		// The seek position depends on whether the pull session's playback is on demand.
		pullSession.forwardStreamInfo(url.playerUrl, url.duration, url.getSeekPosition(pullSession.playback.isOnDemand()), url);
	}

	public PlaySession(byte seekMode, long seekValue, TaskContext ctx, String logTag) {
		this(seekMode, seekValue, ctx, null, logTag);
	}

	protected void sendMessage(XmlElement data) {
		// The checks run in order, and the first one that fails only logs; the message is dropped,
		// not queued. On success the message is stamped with this session's play id.
		if (isClosed()) {
			this.log("Can not send xml " + data.toPrettyString() + " since play session is shut down.", 10);
		} else if (pullSession == null) {
			this.log("Can not send xml " + data.toPrettyString() + " since play session has no parent pull session.", 10);
		} else if (pullSession.isClosed()) {
			this.log("Can not send xml " + data.toPrettyString() + " since play session parent pull session is shut down.", 10);
		} else if (!pullSession.isReady()) {
			this.log("Can not send xml " + data.toPrettyString() + " since play session parent pull session is not open.", 10);
		} else {
			data.setAttribute("pid", playId);
			pullSession.sendMessage(data);
		}
	}

	static void tryReleaseNext(PlaySession playSession) {
		playSession.tryReleaseNextUrl();
	}

	/**
	 * The runner is wrapped in a ConditionalRunTask and queued through offer.
	 */
	public void postRunnable(final Runnable runner) {
		offer(new ConditionalRunTask(this, runner));
	}

	/**
	 * One StreamEventListener object fills all five listener slots.
	 */
	public void setListeners(final StreamEventListener stream) {
		this.multiStreamInfoListener = stream;
		this.streamInfoListener = stream;
		this.timeInfoListener = stream;
		this.uMetaDataListener = stream;
		this.streamSignalListener = stream;
	}

	/**
	 * Modes 4, 5 and 6 give an "ondseek" element that differs only in scale; mode 2 gives
	 * "liveseek" with extralatency; mode 3 gives "liveseek" with starttime. Any other mode adds no
	 * seek child. For example, mode 2 with a value of 5000 gives a liveseek element with
	 * extralatency="5000".
	 */
	private XmlElement buildSeekRequest() {
		final XmlElement seek;
		switch (seekMode) {
			case 4:
				seek = new XmlElement("ondseek").setAttribute("value", seekValue + "").setAttribute("scale", "ot");
				break;
			case 5:
				seek = new XmlElement("ondseek").setAttribute("value", seekValue + "").setAttribute("scale", "mt");
				break;
			case 6:
				seek = new XmlElement("ondseek").setAttribute("value", seekValue + "").setAttribute("scale", "pm");
				break;
			case 2:
				seek = new XmlElement("liveseek").setAttribute("extralatency", seekValue + "");
				break;
			case 3:
				seek = new XmlElement("liveseek").setAttribute("starttime", seekValue + "");
				break;
			default:
				seek = null;
				break;
		}
		return seek;
	}

	static PullStreamSession getPullSession(PlaySession playSession) {
		return playSession.pullSession;
	}

	private void notifySourceInfo() {
		// Only the play session the pull session reports as playing may reach the listeners; for
		// any other session the update is only logged.
		if (pullSession.isPlaying(this)) {
			if (streamInfoListener != null) {
				streamInfoListener.gotStreamInfo(sourceStatus.value, mcastStatus.value);
			}
		} else {
			this.log("We got some new current stream source info, but not for the current play session.", 15);
		}
	}

	private void queueUrl(UrlPlaying item) {
		// A url not marked playAfterBuffer replaces everything pending, so the newest such request
		// is the only one left.
		if (!item.playAfterBuffer) {
			this.log("Adding the user requested url '" + item.playerUrl + "' to the pending url queue, and clearing " +
					urlQueue.size() + " already pending non-user requested urls. ", 15);
			urlQueue.clear();
		} else {
			this.log("Adding the non-user requested url '" + item.playerUrl + "' to the pending url queue (we already have " +
					urlQueue.size() + " non-user requested urls in the queue). ", 15);
		}
		urlQueue.accepts(item);
		// Every enqueue is followed by a release attempt, so an idle queue moves on at once.
		tryReleaseNextUrl();
	}

	private void tryReleaseNextUrl() {
		if (urlQueue.isEmpty()) {
			this.log("SuaPlaySession.tryReleaseNextUrl() called, but the pending url queue is empty.", 15);
		} else {
			final UrlPlaying nextUrl = (UrlPlaying) urlQueue.peekFirst();
			// The first release waits for the playback info to resolve. The queue callback is
			// registered so the attempt runs again once it has.
			if (releasedUrl == null) {
				if (pullSession.playback.isResolved()) {
					releaseUrl(nextUrl, " this is first url since listeninfo is ready.");
				} else {
					this.log("Could not release the next item from the pending url queue since listeninfo is not resolved yet - so we wait for that.", 15);
					pullSession.playback.runWhenResolved(queueReleaseCallback);
				}
			} else {
				// A url not marked playAfterBuffer is released at once, even while the previous
				// url still plays. A buffered url waits until the released url reports that it has
				// stopped.
				if (!nextUrl.playAfterBuffer) {
					releaseUrl(nextUrl, " this is a user requested url.");
				} else {
					if (releasedUrl.isStopped()) {
						releaseUrl(nextUrl, " old url has finished playing buffer.");
					} else {
						this.log("Could not release the next item from the pending url queue since the latest released url has not finished playing it's buffer yet.", 15);
					}
				}
			}
		}
	}

	private static String nextPlayId() {
		// The first call returns "1", the next "2", and so on.
		sessionCounter++;
		return sessionCounter + "";
	}

	@Override
	public void gotStreamSignal(final String message,final  XmlNode data) {
		// Forwards the stream signal only when a listener is set; otherwise the signal is dropped.
		if (streamSignalListener != null) streamSignalListener.gotStreamSignal(message, data);
	}

	private void notifyStreamInfo() {
		if (pullSession.isPlaying(this)) {
			if (multiStreamInfoListener != null) {
				multiStreamInfoListener.gotBaseStreamInfo(streamStatus.value, rateStatus.value);
			}
		} else {
			this.log("We got some new current stream info, but not for the current play session.", 15);
		}
	}

	/**
	 * Mode 5 returns seekValue as it is. Mode 6 scales seekValue by whole seconds of the start
	 * time, falling back to the playback duration when startTime is -1; if neither is known, -1 is
	 * returned. Integer division truncates, so 1999 counts as 1 second. Every other mode returns
	 * -1.
	 */
	private long resolveSeekValue(long startTime) {
		long seekValue = -1L;
		switch (seekMode) {
			case 5:
				seekValue = this.seekValue;
				break;
			case 6:
				if (startTime == -1) startTime = pullSession.playback.getDuration();
				if (startTime != -1L) {
					seekValue = (startTime / 1000) * this.seekValue;
				}
				break;
		}
		return seekValue;
	}

	/**
	 * Request TimeInfo from sua
	 */
	public void requestTimeInfo(final boolean includeLive, final TimeInfoListener handler) {
		// The new probe replaces any earlier timeRequest. Its sequence comes from the pull
		// session, so the pull session must already be attached.
		if (!isClosed()) {
			ProbeTimeSession request = new ProbeTimeSession(this, pullSession.nextSequence() + "", handler);
			request.logging = includeLive;
			addChild(request);
			timeRequest = request;
			// Before the session has started, the probe is left for onStart, which sets its pid
			// and starts it.
			if (isStarted()) {
				timeRequest.setPid(playId);
				timeRequest.start();
			}
		}
	}

	public void addExtraParam(final ObjectMap options) {
		extraParams.addAll(options);
	}

	public void attachPullSession(final PullStreamSession parent) {
		this.pullSession = parent;
		if (streamOptions != null) {
			// With stream options set, an OdPlayerInfoTask is registered to run once the playback
			// info resolves.
			pullSession.playback.runWhenResolved(new OdPlayerInfoTask(this));
		}
		// start() comes last, after pullSession is set, because onStart shuts the session down if
		// the parent is missing or not ready.
		start();
	}

	/**
	 * These static accessors give other classes in the package access to private trackers, options
	 * and notify methods.
	 */
	static StringChangeTracker getMcastStatus(PlaySession playSession) {
		return playSession.mcastStatus;
	}
	static StringChangeTracker getSourceStatus(PlaySession playSession) {
		return playSession.sourceStatus;
	}

	static QosStatistic getStreamOptions(PlaySession playSession) {
		return playSession.streamOptions;
	}

	static IntChangeTracker getRateStatus(PlaySession playSession) {
		return playSession.rateStatus;
	}

	static void refreshSource(PlaySession playSession) {
		playSession.notifySourceInfo();
	}

	static StringChangeTracker getStreamStatus(PlaySession playSession) {
		return playSession.streamStatus;
	}

	static void refreshStreamInfo(PlaySession playSession) {
		playSession.notifyStreamInfo();
	}
}
