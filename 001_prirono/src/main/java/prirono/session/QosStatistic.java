/*
 * Tracks QoS timing and counters for one stream id and sends qosurl, qosimage and qosupdate2
 * messages through its PlaySession. Nothing is sent before onSessionReady, which retries the
 * update, url and image messages that were held back. retain stamps the url time on its first
 * call, onStreamStart stamps the stream start, and setReportFlags fixes once which counters
 * qosupdate2 carries. QosUpdateTask reads and resets the counters through the package-level static
 * accessors and reschedules itself on the TaskContext.
 */
package prirono.session;

import prirono.EngineLog;
import prirono.TaskContext;
import prirono.xml.XmlElement;

public final class QosStatistic {
	private long gotUrlTime = -1L;
	private long streamStartTime = -1L;
	private boolean urlSent = false;
	private boolean imageSent = false;
	/**
	 * Null means not specified, and qosurl then leaves out the sendingqosimage attribute.
	 */
	private Boolean sendingImage = null;
	protected boolean reportBuffering;
	protected boolean reportDropped;
	private boolean reportConfigured;
	private long droppedFrames = 0L;
	private long bufferMillis = 0L;
	private long bufferCount = 0L;
	private int updateCount = 0;
	private long lastUpdateTime = 0L;
	private boolean sessionReady;
	private boolean allowStreamStart;
	private boolean eventStarted = false;
	private final Runnable updateTask = new QosUpdateTask(this);
	private final PlaySession playSession;
	private final String streamId;
	private final long createdTime;
	private final TaskContext scheduler;
	/**
	 * Counts retain calls; only the first call stamps gotUrlTime.
	 */
	private int refCount;

	public boolean isEventStarted() {
		return this.eventStarted;
	}

	/**
	 * Sent at most once, and only after the session is ready and a stream start time exists. A
	 * call that fails these checks is only logged, and onSessionReady or onStreamStart tries
	 * again.
	 */
	private void sendQosImage() {
		if (!sessionReady) {
			EngineLog.logInfo("Could not send qosimage message as play sesion is not ready yet", 15, this.streamId);
		} else if (imageSent) {
			EngineLog.logInfo("Could not send qosimage message as we have already sent it once ", 15, this.streamId);
		} else if (streamStartTime == -1L) {
			EngineLog.logInfo("Could not send qosimage message as we have no data to send (yet). ", 15, this.streamId);
		} else {
			XmlElement cmd = new XmlElement("e");
			cmd.setAttribute("cmd", "qosimage");
			cmd.setAttribute("tsnow", streamStartTime + "");
			imageSent = true;
			playSession.sendMessage(cmd);
		}
	}

	/**
	 * The first call wins, and later calls are logged and ignored; setting the flags triggers an
	 * immediate update attempt.
	 */
	public void setReportFlags(boolean buffering, boolean dropped) {
		if (this.reportConfigured) {
			EngineLog.logInfo("Not setting which QoS update data to report, as we have already done that. Arguments where Buffering: " + buffering + ", dropped: " + dropped + ". +Already set where Buffering: " + this.reportBuffering + ", dropped: " + this.reportDropped + ".",
					15, this.streamId);
		} else {
			this.reportConfigured = true;
			this.reportDropped = dropped;
			this.reportBuffering = buffering;
			EngineLog.logInfo("Setting which QoS update data to report. Buffering: " + this.reportBuffering + ", dropped: " + this.reportDropped, 15, this.streamId);
			this.scheduleUpdate();
		}
	}

	/**
	 * Sent at most once, and only with a ready session and the time stamped by the first retain.
	 */
	private void sendQosUrl() {
		if (!sessionReady) {
			EngineLog.logInfo("Could not send qosurl message as play sesion is not ready yet", 15, this.streamId);
		} else if (gotUrlTime == -1L) {
			EngineLog.logInfo("Could not send qosurl message as we have no time stamp to send. ", 15, this.streamId);
		} else if (urlSent) {
			EngineLog.logInfo("Could not send qosurl message as we have already sent it once ", 15, this.streamId);
		} else {
			XmlElement cmd = new XmlElement("e");
			cmd.setAttribute("cmd", "qosurl");
			cmd.setAttribute("tsnow", gotUrlTime + "");
			if (sendingImage != null) {
				cmd.setAttribute("sendingqosimage", sendingImage.toString());
			}
			urlSent = true;
			playSession.sendMessage(cmd);
		}
	}

	/**
	 * Returns null unless the pull session is ready. Otherwise it returns local-millisecond
	 * timestamps for now, open sent, isopen received and this object's creation.
	 */
	protected XmlElement buildPlayMessage(PullStreamSession pullSession) {
		XmlElement qosPlayMessage;
		if (pullSession == null || !pullSession.isReady()) {
			EngineLog.logInfo("Could not append qosplay node to play message as we have no open pull session session yet. ", 10, this.streamId);
			qosPlayMessage = null;
		} else {
			qosPlayMessage = new XmlElement("qosplay");
			qosPlayMessage.setAttribute("timescale", "system");
			qosPlayMessage.setAttribute("tsnow", System.currentTimeMillis() + "");
			qosPlayMessage.setAttribute("tsopen", pullSession.pullHandler.getOpenSentTime() + "");
			qosPlayMessage.setAttribute("tsisopen", pullSession.pullHandler.getIsOpenTime() + "");
			qosPlayMessage.setAttribute("tsuserrequest", createdTime + "");
		}
		return qosPlayMessage;
	}

	/**
	 * These static accessors give QosUpdateTask package-level access to the private state.
	 */
	static int getUpdateCount(QosStatistic stat) {
		return stat.updateCount;
	}

	QosStatistic(PlaySession playSession, TaskContext taskContext, String streamId) {
		this.playSession = playSession;
		this.streamId = streamId;
		createdTime = System.currentTimeMillis();
		scheduler = taskContext;
		refCount = 0;
	}

	/**
	 * Only the first call counts: eventStarted is set even when allowStreamStart is false, so a
	 * later call made after allowStreamStart turns true records nothing.
	 */
	public void onStreamStart() {
		if (eventStarted) {
			EngineLog.logInfo("API user called eventStreamStart() more than once for the same QosStatistic object (i.e. same pid); Ignoring. ", 15, this.streamId);
		} else {
			eventStarted = true;
			if (allowStreamStart) {
				if (streamStartTime != -1L) {
					EngineLog.logInfo("Someone tried to report stream start more than once! ", 10, this.streamId);
				} else if (!allowStreamStart) {
					EngineLog.logInfo("Someone tried to report stream start for the first time for a pid, but we are not able to consume it right now. I.e. the latest gotUrl() call that this QosStatistic object was provided in, was not caused directly by a play request (e.g. an auto-bitrate change) and after that someone tried to set stream start.", 10, this.streamId);
				} else {
					streamStartTime = System.currentTimeMillis();
					sendQosImage();
				}
			}
		}
	}

	static void setDroppedFrames(QosStatistic stat, long value) {
		stat.droppedFrames = value;
	}

	static void setLastUpdateTime(QosStatistic stat, long value) {
		stat.lastUpdateTime = value;
	}

	/**
	 * Must come before the first retain; once gotUrlTime is set, this only logs.
	 */
	protected void setReportingStreamStart2(Boolean b) {
		if (gotUrlTime == -1L) {
			sendingImage = b;
		} else {
			EngineLog.logInfo("setReportingStreamStart(" + b + ") called after setGotUrl(), so it has no effect.", 10, this.streamId);
		}
	}

	/**
	 * Runs the update now unless it is already pending on the scheduler, so a call made while a
	 * retry is pending adds nothing.
	 */
	private void scheduleUpdate() {
		if (this.scheduler.isScheduled(updateTask)) {
			EngineLog.logInfo("Not running update, as it is already scheduled for later. ", 10, this.streamId);
		} else {
			EngineLog.logInfo("Running update right away as it was not scheduled. ", 10, this.streamId);
			updateTask.run();
		}
	}

	/**
	 * Called before each new url is queued: the buffering and dropped-frame counts start again.
	 */
	protected void reset() {
		droppedFrames = 0L;
		bufferMillis = 0L;
		bufferCount = 0L;
	}

	/**
	 * Only the step from zero to one stamps gotUrlTime and tries to send qosurl.
	 */
	protected void retain() {
		refCount++;

		if (refCount == 1) {
			gotUrlTime = System.currentTimeMillis();
			sendQosUrl();
		}
	}

	/**
	 * The ready gate is set first so the three sends below can pass their ready checks.
	 */
	protected void onSessionReady() {
		sessionReady = true;
		scheduleUpdate();
		sendQosUrl();
		sendQosImage();
	}

	static PlaySession getPlaySession(QosStatistic stat) {
		return stat.playSession;
	}

	protected void setAllowStreamStart(boolean b) {
		allowStreamStart = b;
	}

	static boolean isDroppedReportable(QosStatistic stat) {
		return stat.shouldReportDropped();
	}

	static boolean isBufferReportable(QosStatistic stat) {
		return stat.shouldReportBuffering();
	}

	static long getDroppedFrames(QosStatistic stat) {
		return stat.droppedFrames;
	}

	/**
	 * With dropped reporting on, the first update reports even a zero count, and later ones report
	 * only when frames were dropped since the last send; buffering follows the same rule using
	 * bufferCount.
	 */
	private boolean shouldReportDropped() {
		boolean result = false;
		if (reportDropped) {
			if (updateCount == 0) {
				result = true;
			} else if (droppedFrames != 0) {
				result = true;
			}
		}
		return result;
	}

	static void setBufferMillis(QosStatistic stat, long value) {
		stat.bufferMillis = value;
	}

	private boolean shouldReportBuffering() {
		boolean result = false;
		if (reportBuffering) {
			if (updateCount == 0) {
				result = true;
			} else if (bufferCount != 0) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * The first five updates (count 0 to 4) are spaced 10000 ms apart, and later ones 60000 ms
	 * apart.
	 */
	private long computeUpdateInterval() {
		long delay;
		if (updateCount < 5) {
			delay = 10000L;
		} else {
			delay = 60000L;
		}
		return delay;
	}

	static void setBufferCount(QosStatistic stat, long value) {
		stat.bufferCount = value;
	}

	static boolean isReportConfigured(QosStatistic stat) {
		return stat.reportConfigured;
	}

	static Runnable getUpdateTask(QosStatistic stat) {
		return stat.updateTask;
	}

	static boolean isSessionReady(QosStatistic stat) {
		return stat.sessionReady;
	}

	static long getUpdateInterval(QosStatistic stat) {
		return stat.computeUpdateInterval();
	}

	static long getBufferMillis(QosStatistic stat) {
		return stat.bufferMillis;
	}

	static long getBufferCount(QosStatistic stat) {
		return stat.bufferCount;
	}

	static void setUpdateCount(QosStatistic stat, int value) {
		stat.updateCount = value;
	}

	static String getStreamId(QosStatistic stat) {
		return stat.streamId;
	}

	static TaskContext getTimer(QosStatistic stat) {
		return stat.scheduler;
	}

	static long getLastUpdateTime(QosStatistic stat) {
		return stat.lastUpdateTime;
	}
}
