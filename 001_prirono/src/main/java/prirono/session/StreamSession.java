/*
 * A common base for player and pusher stream sessions. It starts a child connection session
 * through the subclass's startSession, watches that child's progress and closure, and replaces it
 * after it closes with a problem. onStart attaches to the core and, when that yields an XML
 * session, makes the first child. Later replacements come through startNewSession or
 * reinitializeIfDue, which spaces rebuilds at least ten seconds apart by scheduling a
 * SessionRestarter for the rest of the gap. Progress runs through SessionProgressHandler, which
 * keeps restartPending in step.
 */
package prirono.session;

import prirono.IntListener;
import prirono.ManagedOperation;
import prirono.osa2.listeners.ProblemListener;
import prirono.osa2.listeners.ProgressListener;
import prirono.xmlsession.XmlSession;
import prirono.problem.InternalProblem;

/**
 * StreamSession is the super class for the StreamPlayer
 * and StreamPusher objects.
 * It contains common stuff like making new sessions, and 
 * handling of session progress and problems.
 */
public abstract class StreamSession extends ManagedOperation {

    protected StreamSession(String aSessionType, OctoSystemCore aContext, StreamSuperClass Controller) {
        super(aContext.component);

        context = aContext;
        instanceId = nextInstanceId();
        sessionType = aSessionType;
        controller = Controller;
        // fullId joins the core id, this instance number and the core name; for example, id "7",
        // instance "3" and name "cam" give "7-3,cam".
        fullId = context.id + "-" + instanceId + "," + context.name;
        
        offer(new PlaySessionStarter(this));
    }

    protected abstract void startSession(XmlSession aSession);

    protected abstract BaseStreamSession getCurrentSession();
    
    protected final OctoSystemCore context;
    protected final String instanceId;
    protected final String sessionType;
    private final StreamSuperClass controller;
    private static int idCounter=0;
    /**
     * The counter is static and pre-incremented, so the first id is "1", and it counts across all
     * subclasses.
     */
    protected static String nextInstanceId() {
        return ""+(++idCounter);
    }


    private BaseStreamSession connection;
    protected final String fullId;

    protected ProgressListener progressListener;
    protected ProblemListener problemListener;

    protected final void startNewSession() {
        if(isSessionReady()) {
            context.logMessage("Making new session.",15,"stmsup");
            controller.setStatus((byte) 1);
            // A replacement is made only when the closed current session left a problem with no
            // connect item; a closed session with no problem, or with a connect problem, is left
            // as is.
            InternalProblem aProblem=InternalProblem.fromSourceOnly(getCurrentSession());
            if(aProblem!=null && !aProblem.hasItem("connect")) {
                // connection keeps the closed session, recorded before startSession installs its
                // replacement.
                connection=getCurrentSession();
                startSession(
                    context.getPlayer(this.sessionType)
                );
            }
        }
    }

    private final Runnable restartTask=new SessionRestarter(this);


    private long lastInitTime=0;

    protected final void reinitializeIfDue() {
        if(isSessionReady()) {
            controller.setStatus((byte) 1);
            
            long aNow=System.currentTimeMillis();
            long aDiff=aNow-lastInitTime;

            final long aMaxBackOff=10000;

            // For example, if the last internal init was 3000 ms ago, aDiff is 3000 and
            // restartTask is scheduled in 7000 ms; that task calls this method again, finds aDiff
            // at least 10000 and starts. lastInitTime starts at 0, so the first call starts at
            // once.
            if(aDiff>=aMaxBackOff) {
                logMessage("Making new session now since it is more than "+(aMaxBackOff/1000)+" secs since we last internally initialized.", 15, "stmsup");
                lastInitTime=aNow;
                startNewSession();
            }
            else {
                logMessage("Making new session in a "+(aMaxBackOff-aDiff)+" millis, since it is only "+
                        aDiff+" millis"+
                        " since we last internally initialized.", 15, "stmsup");
                component.scheduleDelayed(aMaxBackOff-aDiff,restartTask);
            }
        }
    }

    /**
     * This reports the final progress 1000 once when a restart was flagged, and clears the flag so
     * a second call reports nothing.
     */
    protected void finishRestart() {
         if(restartPending) {
             restartPending=false;
             reportProgress(1000);
         }
    }



    @Override
    protected final void onStart() {
        controller.setStatus((byte) 1);

        XmlSession aXmlSession=context.attachPlayer(this);
        if (aXmlSession!=null) {
            startSession(aXmlSession); 
        }
    }

    private boolean isSessionReady() {
        boolean aSessionReady=false;

        if(!isClosed()) {
            // On an unstarted operation this starts it but still answers false, so no session is
            // made in the same call.
            if(!isStarted()) {
                start();
            }
            // A new session is only made when the current one has closed.
            else if(getCurrentSession()!=null && getCurrentSession().isClosed() && context.hasSessionFactory()) {
                aSessionReady=true;
            }
        }

        return aSessionReady;
    }

    private void reportProgress(final int aProgress) {
        if(progressListener!=null) {
            progressListener.gotProgress(aProgress);
        }            
    }

    /**
     * Attaches the given session as a child, listening for its progress
     * and for it being closed.
     */
    protected final void attachConnection(BaseStreamSession aSession) {
        context.logMessage("Setting new sockec connection. And making new PullSession. ", 15, "stmsup");
        aSession.statusListener=progressHandler;
        context.logMessage("Getting new pull session ... ", 15, "stmsup");
        addChild(aSession);
        aSession.offer(new ChildSessionClosedTask(this, aSession));

    }

    protected final void logMessage(String aMessage, int aLogLevel, String aChanel) {
        context.logMessage(aMessage,aLogLevel,aChanel);
    }

    /**
     * Problems are wrapped in the public Problem type; with no listener set, they are dropped.
     */
    public final void reportProblem(InternalProblem aNewProblem) {
        if(problemListener!=null) {
            problemListener.gotProblem(new Problem(aNewProblem));
        }
    }

    private boolean restartPending=false;

    private final IntListener progressHandler=new SessionProgressHandler(this);

    /**
     * This is the time left until the scheduled restart on the component's clock, or -1 when no
     * restart is scheduled.
     */
    protected final long getRemainingTime() {
        return component.isScheduled(restartTask)
            ? (component.deadlineOf(restartTask)-component.now()) : -1L;
    }

    protected final BaseStreamSession getConnection() {
        return connection;
    }

    static void setRestartPending(StreamSession aSession, boolean aPending) {
        aSession.restartPending=aPending;
    }

    static boolean sessionReady(StreamSession aSession) {
        return aSession.isSessionReady();
    }

    static void notifyProgress(StreamSession aSession, int aProgress) {
        aSession.reportProgress(aProgress);
    }

    static StreamSuperClass getController(StreamSession aSession) {
        return aSession.controller;
    }
}
