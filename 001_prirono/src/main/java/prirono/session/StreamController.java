/*
 * Public face of one stream player. The constructor creates a StreamPlayer on the system's core.
 * Most setters and play calls wrap their arguments in a task passed to core.component.scheduleMT,
 * so the player's state changes inside those tasks rather than in the caller. getTimeString and
 * getString instead read the session info directly and return at once. getEngine exposes the
 * StreamPlayer to StreamSuperClass and to stream tasks such as CloseStreamTask.
 */
package prirono.session;

import prirono.osa2.listeners.MultiStreamInfoListener;
import prirono.osa2.listeners.ProblemListener;
import prirono.osa2.listeners.StreamConfigurationListener;
import prirono.osa2.listeners.StreamInfoListener;
import prirono.osa2.listeners.PlaybackListener;
import prirono.osa2.listeners.StreamSignalListener;
import prirono.osa2.listeners.TimeInfoListener;
import prirono.osa2.listeners.UMetaDataListener;

public final class StreamController extends StreamSuperClass {
	/**
	 * The StreamPlayer that every task acts on; the task classes reach it through the static
	 * getCore.
	 */
	private final StreamPlayer core;
	private final String tag;

	public void setListener(PlaybackListener listener) {
		core.component.scheduleMT(new SetListenerTask(this, listener));
	}

	/**
	 * While no session info exists yet, returns null and schedules a log task; otherwise the info
	 * builds the URL for the given time.
	 */
	public String getTimeString(long octotime) {
		String target;
		ListenInfoSession info = core.getSessionInfo();
		if (info == null) {
			core.component.scheduleMT(new LogThumbnailOctotimeTask(this));
			target = null;
		} else {
			target = info.buildUrl(octotime);
		}
		return target;
	}

	protected StreamController(String streamName, OctoSystem home) {
		super();
		this.core = new StreamPlayer(home.core, streamName, this);
		// The tag combines the player's instance id and the stream name, and toString returns it.
		this.tag = ("STMP-" + core.instanceId + "-" + streamName);
	}

	public void requestTimeInfoOnNewFrame(TimeInfoListener listener) {
		core.component.scheduleMT(new RequestFrameTimeInfoTask(this, listener));
	}

	public void setAuthorization(String authorization, String authorizationType) {
		core.component.scheduleMT(new SetAuthorizationTask(this, authorization,
				authorizationType));
	}

	public void playLiveTime(long startPoint) {
		core.component.scheduleMT(new PlayLiveTimeTask(this, startPoint));
	}

	public void playOnDemandTimePosition(long octotime) {
		core.component
				.scheduleMT(new PlayOndemandTimePositionTask(this, octotime));
	}

	public void setOctolinkOption(String option, String value) {
		core.component.scheduleMT(new OctolinkOptionSetter(this, option, value));
	}

	public void setStreamSignalListener(StreamSignalListener listener) {
		core.component
				.scheduleMT(new SetStreamSignalListenerTask(this, listener));
	}

	public void setStreamInfoListener(StreamInfoListener listener) {
		core.component.scheduleMT(new SetStreamInfoListenerTask(this, listener));
	}

	public void requestStatus() {
		core.component
				.scheduleMT(new RequestPlayTask(this));
	}

	@Override
	public void setProblemListener(ProblemListener listener) {
		super.setProblemListener(listener);
	}

	public void setStreamConfigurationListener(
			StreamConfigurationListener streamConfigurationListener) {
		core.component.scheduleMT(new SetStreamConfigurationListenerTask(this,
				streamConfigurationListener));
	}

	public void playOnDemandPermil(int permil) {
 		core.component.scheduleMT(new PlayOnDemandPermilTask(this, permil));
	}

	public void playOnDemandTime(long octotime) {
		core.component.scheduleMT(new PlayOnDemandTimeTask(this, octotime));
	}

	public void close2() {
		core.component.scheduleMT(new RequestAbortTask(this));
	}

	/**
	 * Like getTimeString, returns null and schedules a log task when the session info is missing;
	 * otherwise returns the info's URL for the given index.
	 */
	public String getString(int videoStreamIndex) {
		String target;
		ListenInfoSession info = core.getSessionInfo();
		if (info == null) {
			core.component.scheduleMT(new LogThumbnailLatencyTask(this));
			target = null;
		} else {
			target = info.getUrlAtOffset(videoStreamIndex);
		}
		return target;
	}

	public void playLatency(long latencyMillis) {
		core.component.scheduleMT(new PlayLatencyTask(this, latencyMillis));
	}
	
	/**
	 * CloseStreamTask and the stream listener tasks call this to reach the player's engine.
	 */
	@Override
	protected StreamSession getEngine() {
		return core;
	}

	public void initialize(boolean enableUmetaData) {
		// Reaches the component through getEngine rather than the field; both lead to the same
		// StreamPlayer.
		getEngine().component.scheduleMT(new InitializeTask(this, enableUmetaData));
	}

	public void setUMetaDataListener(UMetaDataListener uMetaDataListener) {
		core.component
				.scheduleMT(new SetUMetaDataListenerTask(this, uMetaDataListener));
	}

	@Override
	public byte getStatus() {
		return super.getStatus();
	}

	public void setValidation(String method, String secret) {
		core.component
				.scheduleMT(new PlayerValidationTask(this, method, secret));
	}

	public void setOpenAttribute(String name, String value) {
		core.component.scheduleMT(new OpenAttributeSetter(this, name, value));
	}

	@Override
	public String toString() {
		return tag;
	}

	public void setMultiStreamInfoListener(
			MultiStreamInfoListener multiStreamInfoListener) {
		core.component.scheduleMT(new SetMultiStreamInfoListenerTask(this,
				multiStreamInfoListener));
	}

	public void setPlayAttribute(String name, String value) {
		core.component.scheduleMT(new PlayAttributeSetter(this, name, value));
	}

	public void requestTimeInfo(TimeInfoListener timeInfoListener) {
		core.component
				.scheduleMT(new RequestTimeInfoTask(this, timeInfoListener));
	}

	/**
	 * Answers from the StreamPlayer's streamName field, not from OctoSystemCore.getSessionName.
	 */
	public String getSessionName() {
		return core.streamName;
	}

	// package access for the task classes
	static StreamPlayer getCore(StreamController controller) {
		return controller.core;
	}

}
