/*
 * A push-side stream session. Each time a session is needed, it builds a PushSession from the
 * stored source name, type, address, options and attributes, then attaches and starts it. It
 * listens to its own problems, so any problem not marked normal leads to a rate-limited rebuild
 * through reinitializeIfDue. It can also report push status to a caller, based on the pusher's
 * status.
 */
package prirono.session;

import prirono.collections.ObjectHashMap;
import prirono.osa2.listeners.ProblemListener;
import prirono.osa2.listeners.PushStatusListener;
import prirono.xmlsession.XmlSession;

public final class StreamPushEngine extends StreamSession implements ProblemListener {

    protected final String sourceName;
    protected final String sourceType;
    protected final String sourceAddress;

    protected StreamPushEngine(OctoSystemCore aContext, String aSourceName, String aSourceType, String aSourceAdress, StreamPusher pusher) {
        super("push",aContext, pusher);
        this.pusher = pusher;
        sourceName = aSourceName;
        sourceType = aSourceType;
        sourceAddress = aSourceAdress;

        // Registering itself as the problem listener routes every reportProblem call into
        // gotProblem below.
        this.problemListener = this;

        logMessage("Created new StreamPusher for "+aSourceName+". (internal id count "+instanceId+")",15,"stmpu");
    }

    protected void reportPushStatus(final PushStatusListener aListener) {
        // Statuses 1 and 2 get a live report of the push session and connection through
        // SessionStatus; 0, 5 and unknown values get a fixed error message.
        switch(pusher.getStatus()) {
            case 0:
                aListener.gotPushStatus("error", "StreamPusher object not started. ");
                break;
            case 1:
            case 2:
                SessionStatus.reportSessionStatus(true, pushSession, getConnection(),
                    "forwarding",
                    new NodeClockSource(this),
                    new PushStatusForwarder(this,aListener)
                );
                break;
            case 5:
                aListener.gotPushStatus("error", "StreamPusher object has been closed. ");
                break;
            default:
                aListener.gotPushStatus("error", "StreamPusher status unknown. ");
                break;
        }
        
    }

    @Override
    public void gotProblem(Problem aProblem){
        if(!aProblem.hasProblemId("normal")) {
            logMessage("Got non-normal problem "+aProblem+", so we call initializeNoBusyLoop(). ", 5, "stmpu");
            reinitializeIfDue();
        }

    }

    private PushSession pushSession;
    private final ObjectHashMap pushOptions=new ObjectHashMap();
    private final ObjectHashMap pushAttributes=new ObjectHashMap();
    protected final StreamPusher pusher;

    /**
     * This empty override means the inherited report of progress 1000 never happens for push
     * sessions.
     */
    @Override
    protected void finishRestart() {
        // Does nothing for pushing. 
    }

    /**
     * These attributes go to each new PushSession; unlike addPushAttribute, they do not go into
     * the options map.
     */
    protected void setPushAttribute(String aName, String aValue) {
        pushAttributes.put(aName, aValue);
    }
    
    /**
     * Stores an Octolink option; the options go into each push session's link.
     */
    protected void addPushAttribute(String aName, String aValue) {
        pushOptions.put(aName, aValue);
    }

    @Override
    protected void startSession(XmlSession aSession) {
        pushSession = new PushSession(
            component,aSession,sourceName,pushOptions,sourceAddress,sourceType, pushAttributes,"josa2"
        );
        attachConnection(pushSession);
        pushSession.start();
    }

    @Override
    protected BaseStreamSession getCurrentSession() {
        return pushSession;
    }

}
