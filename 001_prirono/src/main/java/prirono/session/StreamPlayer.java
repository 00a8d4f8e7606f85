/*
 * A player-side stream session that keeps a pull session and a play session and relays stream
 * events to whichever public listener fields are set. Settings arrive first: attributes, options,
 * authorization and validation are stored in fields and maps, and startSession hands them to each
 * new PullStreamSession. startPlay builds the PlaySession and asks the base class for a new
 * session. startSession links any existing play session to the new pull session, renewing one that
 * closed without a userstop item. Events come back through the StreamEventListener methods, most
 * of which log and skip when their listener is null.
 */
package prirono.session;

import prirono.ChildShutdown;
import prirono.CryptoProvider;
import prirono.HmacFilter;
import prirono.EngineLog;
import prirono.StringSink;
import prirono.collections.ObjectHashMap;
import prirono.io.EndOfBufferException;
import prirono.io.OctoBuffer;
import prirono.io.Utf8Codec;
import prirono.xml.XmlNode;
import prirono.osa2.listeners.MultiStreamInfoListener;
import prirono.osa2.listeners.StreamStartStopListener;
import prirono.osa2.listeners.PlaybackListener;
import prirono.osa2.listeners.StreamConfigurationListener;
import prirono.osa2.listeners.StreamInfoListener;
import prirono.osa2.listeners.StreamSignalListener;
import prirono.osa2.listeners.TimeInfoListener;
import prirono.osa2.listeners.UMetaDataListener;
import prirono.xmlsession.XmlSession;
import prirono.problem.InternalProblem;
import prirono.problem.ProblemFactory;

/**
 * The player side stream session. It makes the pull sessions and
 * forwards the stream events to the registered listeners.
 */
public final class  StreamPlayer extends StreamSession implements StreamEventListener {

    public final String streamName;

    protected StreamPlayer(OctoSystemCore aContext, String aStreamName, StreamController owner) {
        super("pull",aContext, owner);
        streamName = aStreamName;
        // octolink is the same controller passed to the base class, kept here so gotNewUrl can set
        // its status.
        octolink=owner;
        logMessage("Created new StreamPlayer for "+aStreamName+". (internal id count "+instanceId+")",15,"stmpl");
    }

    private final StreamController octolink;

    /**
     * The current play session; it is null before startPlay and after abortPlay on a session that
     * was not running.
     */
    private PlaySession playSession;
    
    /**
     * The last duration passed on to the playback listener; -1 means none yet.
     */
    private long duration=-1;

    @Override
    public void gotDuration(long aDuration) {
        // A duration of -1 is ignored, and only a change is forwarded, so receiving 5000 twice
        // calls the listener once.
        if(aDuration!=-1) {
            logMessage("StreamPlayer "+streamName+" got duration : "+aDuration, 15, "stmpl");
            if(duration!=aDuration) {
                this.duration=aDuration;
                if(streamPlayerListener==null) {
                    logMessage("Should update file duration, but we had no listener registered. ", 10, "stmpl");
                }
                else {
                    streamPlayerListener.gotDuration(duration);
                }
            }
        }
    }

    private final StringSink sessionListener = new EmptyMessageListener(this); 

    protected void abortPlay() {
        logMessage("playAbort called", 15, "stmpl");
        
        // A closed player needs no action. Only a session that is both active and started is ended
        // with a user-stopped result; any other session is just dropped, so a later startSession
        // will not link it.
        if(isClosed()){
            // We were already closing
        }
        else if(playSession!=null && playSession.isActive()&& playSession.isStarted()) {
            playSession.onResult(ChildShutdown.wrap(ProblemFactory.userStopped()));
        }
        else {
            playSession=null;
        }
    }
    
    @Override
    public String getValue(String challenge) { 
        // Only method m1 gives a response: an HmacFilter built over the UTF-8 bytes of the
        // validation value digests the UTF-8 challenge, and the digest is returned as hex. A
        // missing value or method, any other method name, or a buffer failure all yield an empty
        // string.
        String response; 
        if (validationValue == null || validationMethod == null) { 
            EngineLog.log("Missing value. Cannot compute player validation.", 10, "stmpl"); 
            response = ""; 
        } 
        else { 
            if (validationMethod.equals("m1")) { 
                byte [] valueBytes = Utf8Codec.toBytes(validationValue); 
                try { 
                    HmacFilter m1filter = new HmacFilter(64, CryptoProvider.createKey(), 16, valueBytes.length, new OctoBuffer(valueBytes)); 
                    m1filter.writeBytes(Utf8Codec.toBytes(challenge)); 
                    byte [] resultBytes = m1filter.digest(); 
                    response = Utf8Codec.toHex(resultBytes); 
                } 
                catch (EndOfBufferException ex) { 
                    EngineLog.log(ex, "Computing player validation failed unexpectedly, method: " + validationMethod, 5, "stmpl"); 
                    response = ""; 
                } 
            } 
            else { 
                EngineLog.log("Missing method. Cannot compute player validation.", 10, "stmpl"); 
                response = ""; 
            } 
        } 
        return response; 
    } 
    
    /**
     * These are stored for getValue and getName and take effect on the next challenge.
     */
    public void setValidation(String method, String value) { 
        validationMethod = method; 
        validationValue = value; 
    } 
    
    /**
     * The call is ignored once the player is closed. A null hash reports configuration error 2413
     * and keeps the earlier values. A null info is stored as an empty string, and the pair is also
     * pushed to a pull session that already exists, while startSession applies it to later ones.
     */
    protected void setAuthorization(String authInfo, String authHash) { 
        if (isClosed()) 
            return; 

        if (authHash == null) { 
            logMessage("Could not set authorization, since the provided authHash was null!. ", 5, "stmpl"); 
            reportProblem(ProblemFactory.configurationError(2413, "authHash argument to StreamPlayer.setAuthorization(authInfo,authHash) was null.")); 
        } 
        else { 
            this.authInfo = authInfo == null ? "" : authInfo; 
            this.authHash = authHash; 
            if (pullSession != null) { 
                logMessage("Setting auth on already available session. ", 15, "stmpl"); 
                pullSession.setAuth(authInfo, authHash); 
            } 
        } 
    } 

    private String authInfo; 
    private String authHash; 
    private String validationValue; 
    private String validationMethod; 
    /**
     * The last listen info from onPlayEvent; it is null until the first play event.
     */
    private ListenInfoSession sessionInfo; 
    
    /**
     * The current pull session, replaced by each startSession call and returned as the base
     * class's current session.
     */
    private PullStreamSession pullSession;

    protected void startPlay(byte aStartMode,long aSeekPosition) {
        playSession = new PlaySession(
            aStartMode,aSeekPosition,component,"josa2"
        );

        // This player receives the play session's events, and the session's options are a QoS
        // statistic tied to that session.
        playSession.setListeners(this);
        QosStatistic stat=new QosStatistic(playSession,component,"josa2");
        stat.setReportingStreamStart2(reportingStreamStart2);
        playSession.setOptions(stat);
        playSession.addExtraParam(playAttributes);
        playSession.startCallback=new ByteThreeSendTask(this);
        // The closed task is bound to this exact session object, so it still refers to it after
        // playSession is replaced.
        final PlaySession finalPlay=playSession;
        playSession.postRunnable(new PlaySessionClosedTask(this, finalPlay));
        // An existing pull session is told at once; otherwise startSession links the play session
        // when it builds the pull session.
        if(pullSession!=null){
            pullSession.setPlayingSession(playSession);
        }
        
        // startNewSession only acts when the current session has closed with a problem that has no
        // connect item. So, while the current session is still open, only the link above takes
        // effect, apart from starting this operation if it had not yet been started.
        startNewSession();
    }

    @Override
    public void resolvedOsaSeek(boolean asPlanned, long aSeekStartPosition, String aStreamUrl) {
        // The three resolved-seek callbacks forward to the playback listener and only log when
        // none is set.
        if(streamPlayerListener==null) {
            logMessage("Should have called a streamplayer listener resolvedOsaSeek method, but no listener was registered. ", 10, "stmpl");
        }
        else {
            streamPlayerListener.resolvedOsaSeek(asPlanned,aSeekStartPosition,aStreamUrl);
        }
    }

    @Override
    public void resolvedNoSeek(boolean asPlanned, String aStreamUrl) {
        if(streamPlayerListener==null) {
            logMessage("Should have called a streamplayer listener resolvedNoSeek method, but no listener was registered. ", 10, "stmpl");
        }
        else {
            streamPlayerListener.resolvedNoSeek(asPlanned,aStreamUrl);
        }
    }

    @Override
    public void resolvedNativeSeek(boolean asPlanned, String aStreamUrl) {
        if(streamPlayerListener==null) {
            logMessage("Should have called a streamplayer listener resolvedNativeSeek method, but no listener was registered. ", 10, "stmpl");
        }
        else {
            streamPlayerListener.resolvedNativeSeek(asPlanned, aStreamUrl);
        }
    }

    /**
     * The listener fields are public and read at each event, so they can be set or replaced at any
     * time; a null field means the event is logged or dropped.
     */
    public PlaybackListener streamPlayerListener;

    public StreamSignalListener streamSignalListener;

    public TimeInfoListener timeInfoListener;

    public UMetaDataListener metaDataListener;

    public MultiStreamInfoListener multiStreamInfoListener;

    public StreamInfoListener streamInfoListener;

    public StreamConfigurationListener streamConfigurationListener;

    /**
     * This flag is copied into each new pull session, so changing it affects only sessions made
     * afterwards.
     */
    public boolean seekAllowed=false;

    private Boolean reportingStreamStart2=null;

    @Override
    public void gotNewUrl(String aNewStreamUrl, long startPosition, StreamStartStopListener playStreamListener) {
        logMessage("StreamPlayer "+streamName+" got new live url: "+aNewStreamUrl, 15, "stmpl");
        if(streamPlayerListener==null) {
            logMessage("Should have called the streamplayer listener with a new url, but no listener was registered. ", 10, "stmpl");
        }
        else {
            streamPlayerListener.gotNewUrl(aNewStreamUrl,startPosition,playStreamListener);
        }
        // Status 4 is set even when no playback listener is registered.
        octolink.setStatus((byte) 4);
    }

    @Override
    public void gotStreamSignal(String aType, XmlNode aNig) {
        if(streamSignalListener==null) {
            logMessage("We got stream signal of type "+aType+", but no streamSignalListener was registered on the StreamPlayer.", 15, "stmpl");
        }
        else {
            logMessage("Calling StreamSignal listener with type "+aType+
                (aNig==null?"":" and xml "+aNig.toPrettyString())
                , 15, "stmpl");

            streamSignalListener.gotStreamSignal(aType, aNig);
        }
    }

    /**
     * This asks the current play session for time info, passing true as the first argument;
     * without a play session the request is only logged.
     */
    protected void requestTimeInfo(TimeInfoListener aListener) {
        if(playSession!=null) {
            playSession.requestTimeInfo(true, aListener);
        }
        else {
            logMessage("Could not request time info since we have no play session.", 15, "stmpl");
        }
    }

    @Override
    public void gotTimeInfo(TimeInfo aTimeInfo) {
        // Time info and metadata events are dropped silently when their listener is null.
        if(timeInfoListener!=null) {
            timeInfoListener.gotTimeInfo(aTimeInfo);
        }
    }

    @Override
    public void gotUMetaData(String aTagId, String aData, ClientInfo aClientInfo) {
        if(metaDataListener!=null){
            metaDataListener.gotUMetaData(aTagId, aData, aClientInfo);
        }
    }

    @Override
    public void gotMultiStreamInfo(String[] aPlay, int[] aStatus) {
        if(multiStreamInfoListener==null) {
            // aPlay must not be null here, as its length is read for the log.
            logMessage("We got some multi stream stream info ("+aPlay.length+" basestreams)"+
                ", but no multiStreamInfoListener was registered on the StreamPlayer."
                , 15, "stmpl");
        }
        else {
            logMessage("Calling multiStreamInfo listener with new info ("+aPlay.length+" basestreams)."
                , 15, "stmpl");

            multiStreamInfoListener.gotMultiStreamInfo(aPlay,aStatus);
        }
    }

    @Override
    public void gotStreamInfo(String aName, String aValue) {
        if(streamInfoListener==null) {
            logMessage("We got some new current stream source info, but no streamInfoListener was registered on the StreamPlayer.", 15, "stmpl");
        }
        else {
            streamInfoListener.gotStreamInfo(aName, aValue);
        }
    }

    @Override
    public void gotBaseStreamInfo(String aName, int aValue) {
        // Base stream info uses the same multi-stream listener as gotMultiStreamInfo.
        if(multiStreamInfoListener==null) {
            logMessage("We got some new current stream info, but no multiStreamInfoListener was registered on the StreamPlayer.", 15, "stmpl");
        }
        else {
            multiStreamInfoListener.gotBaseStreamInfo(aName, aValue);
        }
    }

    @Override
    public void gotStreamConfiguration(String aConfig) {
        if(streamConfigurationListener==null) {
            logMessage("Should have called the streamplayer streamConfigurationListener, but no listener was registered. ", 15, "stmpl");
        }
        else {
            logMessage("Calling streamConfigurationListener. ", 15, "stmpl");
            streamConfigurationListener.gotStreamConfiguration(aConfig);
        }
    }

    /**
     * Play attributes go into each play session at startPlay, while open attributes and octolink
     * options go into each pull session at startSession.
     */
    private final ObjectHashMap playAttributes=new ObjectHashMap();
    private final ObjectHashMap openAttributes=new ObjectHashMap();

    private final ObjectHashMap octolinkOptions=new ObjectHashMap();

    protected void setPlayAttribute(String aName, String aValue) {
        playAttributes.put(aName, aValue);
    }

    protected void setOpenAttribute(String aName, String aValue) {
        openAttributes.put(aName, aValue);
    }

    protected void setOctolinkOption(String aName, String aValue) {
        octolinkOptions.put(aName, aValue);
    }

    @Override
    public boolean handleEvent(String aEventId, XmlNode aData) {
        boolean eventHandled = true;
        // Only playbyosa is handled: its par and stream attributes, defaulting to empty, become a
        // playByOsa problem that is logged and reported. Any other id returns false.
        if(aEventId.equals("playbyosa")) {
            
            InternalProblem aPlayByOsaProblem=ProblemFactory.playByOsaError(
                    new String[]{aData.getAttribute("par",""), aData.getAttribute("stream", "")});
            logMessage(this+" constructed problem: "+aPlayByOsaProblem.toString(), 15, "stmpl");
            reportProblem(aPlayByOsaProblem);
                             
        }
        else {
            eventHandled = false;
        } 
        return eventHandled;
    }

    @Override
    protected void startSession(XmlSession aSession) {
        // A null player list stops here with configuration error 2412, and no pull session is
        // made.
        PlayerInfo[] aPlayers = context.copyPlayers();
        if(aPlayers==null) {
            reportProblem(ProblemFactory.configurationError(2412, "At least one media-player must be added before initializing a StreamPlayer"));
        }
        else {
            pullSession = new PullStreamSession(
                component,aSession, this, streamName, context.getSessionName(),
                    aPlayers,fullId,octolinkOptions,openAttributes,"josa2"
            );
            pullSession.seekAllowed = seekAllowed;
            // Cue points are allowed only when a time info listener is set, and restartPending is
            // true only when a metadata listener is set.
            pullSession.cuePointsAllowed = timeInfoListener != null;
            pullSession.setAuth(authInfo, authHash);
            pullSession.restartPending = metaDataListener == null ? false : true; 
            pullSession.playCallback = new ByteTwoSendTask(this);
            attachConnection(pullSession);
            // A still-running started play session makes this method return before the pull
            // session is started. A closed one whose problem is absent or lacks a userstop item is
            // replaced by a new PlaySession built from it, so that the new pull session can be
            // linked to it.
            if(playSession != null && playSession.isStarted()) {
                logMessage("When making new pull session we have old play session that have already been started. ", 15, "stmpl");
                if (!playSession.isClosed()) {
                    logMessage("The old play session is still running.", 5, "stmpl");
                    return;
                }
                final InternalProblem aProblem =
                    InternalProblem.fromSourceOnly(playSession);
                logMessage("The old play session is shut down with problem: "+aProblem
                    , 15, "stmpl");
                
                if(aProblem==null || !aProblem.hasItem("userstop")) {
                    playSession = new PlaySession(playSession);
                }
            }
            if(playSession != null) {
                logMessage("We have a play session that should be played.", 15, "stmpl");
                pullSession.setPlayingSession(playSession);
            }
            
            pullSession.start();
        }
        
    }

    @Override
    public void onPlayEvent(ListenInfoSession aSession) {
        sessionInfo = aSession; 
    }

    public ListenInfoSession getSessionInfo() {
        return sessionInfo;
    }

    /**
     * The name reported is the validation method, or an empty string when none has been set.
     */
    @Override
    public String getName(){
        return validationMethod != null ? validationMethod : "";
    }

    @Override
    protected BaseStreamSession getCurrentSession() {
        return pullSession;
    }

    /**
     * These package accessors serve the helper tasks that need the play session or the controller.
     */
    static PlaySession getPlaySession(StreamPlayer aPlayer) {
        return aPlayer.playSession;
    }

    static StreamController getOctolink(StreamPlayer aPlayer) {
        return aPlayer.octolink;
    }
}
