/*
 * Builds the status reports sent to a ProbeReplyListener: a list of keyed status entries, plus one
 * most-important text, detail and code. reportSessionStatus chooses between "not started", a
 * closed report, an opening status or a live sub-session report, based on the state of the current
 * and previous sessions. Problems from a failed earlier session are turned into readable text by
 * describeProblem and carried into the new report. Numeric levels are mapped to names, where 0 and
 * 1 mean "error", 2 "initializing" and 3 and 4 "ok".
 */
package prirono.session;

import prirono.Clock;
import prirono.io.BinaryUnits;
import prirono.io.CharsetCodec;
import prirono.io.CodecException;
import prirono.io.DateFormatUtil;
import prirono.io.StringUtil;
import prirono.xml.XmlNode;
import prirono.xmlsession.StatusEntry;
import prirono.xmlsession.StreamStatus;
import prirono.problem.InternalProblem;
import prirono.problem.ProblemFactory;
import prirono.problem.ProblemItem;

/**
 * Status of a session, with its status items.
 */
public final class SessionStatus {
    private String statusText = null;
    private String detailText = null;
    private final String sessionName;
    private String statusCode;
    private final String logCategory;
    /**
     * Status entries keyed by name. setStatus always writes the "Core" entry, and updateStatus can
     * write one under the lower-cased log tag.
     */
    private final StreamStatus problems;

    /**
     * @param previousStatus   a status report received earlier, or null if non received before
     * @param sessionName      the human readable name of the session
     * @param startMessage     detail message used when there is no earlier status
     * @param logTag           display in log
     * @return an initializing status for the session named sessionName
     */
    static protected SessionStatus createStatus(final SessionStatus previousStatus, final String sessionName, final String startMessage, final String logTag) {
        // The result is always at level 2. When there is an earlier status, its Core text is
        // prefixed to "Restarting. ".
        SessionStatus status = new SessionStatus(sessionName, logTag);
        if (previousStatus == null) {
            status.setStatus("Starting up. ", 2, startMessage, true);
        } else {
            status.setStatus(previousStatus.getCoreMessage() + "Restarting. ", 2, "Session is opening", true);
        }
        return status;
    }

    public String describe() {
        String answer;
        if ((statusText != null) && (statusText.length() > 0)) {
            answer = statusText;
        } else {
            answer = "";
        }
        // Only an "ok" status lists the entries that statusesBelow(4) returns, each appended as "
        // | key name: text".
        if (statusCode.equals("ok")) {
            StatusEntry[] entries = problems.statusesBelow(4);
            for (int i = 0; i < entries.length; i++) {
                answer += (" | " + entries[i].key + " " + entries[i].getStatusName() + ": " + entries[i].text);
            }
        }
        return answer;
    }

    /**
     * Reports the status of the current session, or of the previous one if the
     * current session is not started, to the handler.
     */
    public static void reportSessionStatus(final boolean includeLive, final BaseStreamSession currentSession, final BaseStreamSession previousSession, final String logTag, final Clock retryIn, final ProbeReplyListener handler) {
        // A session that is missing or not yet started falls back to the previous session's closed
        // report, or to a "Not started" error if there is none.
        if ((currentSession == null) || !currentSession.isStarted()) {
            if (previousSession == null) {
                SessionStatus status = new SessionStatus("", logTag);
                status.setStatus("Not started. ", 0, "Session is not created (yet). ", true);
                handler.onReply(status);
            } else {
                reportClosed(previousSession, retryIn, logTag, handler);
            }
        } else if (currentSession.isClosed()) {
            reportClosed(currentSession, retryIn, logTag, handler);
        } else if (!currentSession.isReady()) {
            // While the session is opening, the previous failure, if any, becomes the prefix of
            // the "Restarting" text.
            handler.onReply(createStatus(problemStatus(previousSession, logTag), currentSession.getName(), "Session is opening", logTag));
        } else {
            // A ready session builds its own report through createSubSession, receiving the
            // previous problem status (or null).
            currentSession.createSubSession(includeLive, problemStatus(previousSession, logTag), handler);
        }
    }

    /**
     * For example, 3 and 4 both give "ok", while 7 or any negative value gives "unknown".
     */
    private static String statusName(final int code) {
        String name;
        switch (code) {
        case 0:
            name = "error";
            break;
        case 1:
            name = "error";
            break;
        case 2:
            name = "initializing";
            break;
        case 3:
            name = "ok";
            break;
        case 4:
            name = "ok";
            break;
        case Integer.MAX_VALUE:
            name = "unknown";
            break;
        default:
            name = "unknown";
            break;
        }
        return name;
    }

    public static String describeProblem(final InternalProblem problem, final String source) {
        String core;
        // The checks run in priority order, and the first matching item decides the text; a null
        // problem gives a null result.
        if (problem == null) {
            core = null;
        } else if (problem.hasItem("changes")) {
            core = "Applying changes (Error " + problem.errno + ")";
        } else if (problem.hasItem("notfound")) {
            core = (source == null) ? "Stream not found in Prirono system. " : ("Stream " + source + " not found in Prirono system.");
        } else if (problem.hasItem("link") && problem.hasItem("parseerr") && problem.hasItem("pushoptions")) {
            core = (problem.getDebug() == null) ? "Ingest option error. " : problem.getDebug();
        } else if (problem.hasItem("ingestoptions")) {
            // Both the "onurl" and "unknown" sections can appear together. If neither item is
            // present, the generic "Ingest option error" is used. For example, "onurl" with args a
            // and b gives "Ingest options are not allowed on the source URL: a,b. ".
            StringBuilder sb = new StringBuilder();
            boolean okay = false;
            if (problem.hasItem("onurl")) {
                sb.append("Ingest options are not allowed on the source URL");
                ProblemItem args = problem.getItem("onurl");
                if (args != null) {
                    sb.append(": ");
                    sb.append(CharsetCodec.join(args.args, ','));
                }
                sb.append(". ");
                okay = true;
            }
            if (problem.hasItem("unknown")) {
                sb.append("Unknown ingest options");
                ProblemItem args = problem.getItem("unknown");
                if (args != null) {
                    sb.append(": ");
                    sb.append(CharsetCodec.join(args.args, ','));
                }
                sb.append(". ");
                okay = true;
            }
            if (!okay) sb.append("Ingest option error");
            core = sb.toString();
        } else {
            core = "Error " + problem.errno + ". ";
        }
        return core;
    }

    private static SessionStatus problemStatus(final BaseStreamSession previousSession, final String logCategory) {
        SessionStatus previous = null;
        if (previousSession != null) {
            InternalProblem previousProblem = InternalProblem.fromSource(previousSession, false);
            // Returns null when there is no previous session, when it closed without a problem, or
            // when the problem was a user stop, so no restart prefix is added in those cases.
            if ((previousProblem != null) && (!ProblemFactory.isUserStop(previousProblem))) {
                previous = new SessionStatus(previousSession.getName(), logCategory);
                // Level 0 marks the earlier failure as an error in the Core entry.
                previous.setStatus(describeProblem(previousProblem, previousSession.url), 0, null, true);
            }
        }
        return previous;
    }

    /**
     * Create an empty session status
     * @param sessionName  the human readable name of this session
     * @param logTag       to use when logging
     */
    public SessionStatus(final String sessionName, final String logTag) {
        this.sessionName = sessionName;
        // Stays "unknown" until setStatus with isMostImportant or updateStatus sets it.
        this.statusCode = "unknown";
        this.logCategory = StringUtil.toLowerCase(logTag);
        this.problems = new StreamStatus();
    }

    /**
     * @return current and approximated time
     */
    public static String describeTimes(final TimeInfoLive info) {
        StringBuilder sb = new StringBuilder();
        sb.append("Time now: ");
        sb.append(DateFormatUtil.formatTimestamp(info.wallClock));
        sb.append(". Time line: MaxLive -> ");
        // The first span is currentdownloaded minus maxLive, and the second is wallClock minus
        // currentdownloaded.
        sb.append(BinaryUnits.format(info.currentdownloaded - info.maxLive));
        sb.append(" <- Downloading -> ");
        sb.append(BinaryUnits.format(info.wallClock - info.currentdownloaded));
        sb.append(" <- Now");
        return sb.toString();
    }

    public static boolean reportClosed(final BaseStreamSession currentSession, final Clock retryIn, final String logTag, final ProbeReplyListener handler) {
        SessionStatus status = new SessionStatus(currentSession.getName(), logTag);
        InternalProblem problem = InternalProblem.fromSource(currentSession, false);
        // A null or negative clock time adds no retry text. For example, 15000 ms gives
        // "(Re-trying in 15 seconds.) ", and 1500 ms gives 1 second because of integer division.
        long millis = (retryIn == null) ? -1L : retryIn.getTime();
        String retryText = (millis < 0L) ? "" : ("(Re-trying in " + (millis / 1000L) + " seconds.) ");
        if (problem == null) {
            status.setStatus("No description available. " + retryText, 0, "Session is closed without a problem. ", true);
        } else {
            XmlNode note = problem.getAttachment();
            if (note != null) {
                try {
                    // When the attachment parses, its entries are merged but no main status is
                    // set, so statusCode stays "unknown". Only a parse failure sets an error text.
                    status.addProblem(new StreamStatus(note));
                } catch (CodecException e) {
                    status.setStatus(describeProblem(problem, currentSession.url) + retryText, 0, "Unreadable problem attachment: " + e, true);
                }
            } else if (problem.hasItem("description")) {
                // Uses the first argument of the "description" item, or the fallback text when
                // that argument is absent.
                String description = problem.getItem("description").getArg(0, "No description available. ");
                status.setStatus(description + retryText, 0, "Session shut down with: " + problem.toString(), true);
            } else {
                status.setStatus(describeProblem(problem, currentSession.url) + retryText, 0, "Session is shut down without description in problem: " + problem.toString(), true);
            }
        }
        handler.onReply(status);
        // Always returns true after replying.
        return true;
    }

    /**
     * Adds a new status item named "Core" to this session
     * @param source       describe this status item
     * @param level        status level from 0 (error) to 4 (ok)
     * @param detail       detail message
     * @param isMostImportant if true: this status is "the" main thing that must be shown to the user.
     */
    public void setStatus(final String source, final int level, final String detail, final boolean isMostImportant) {
        // The "Core" entry is overwritten on every call, but the main text, detail and code change
        // only when isMostImportant is true.
        problems.putStatus("Core", source, level, detail);
        if (isMostImportant) {
            statusText = source;
            detailText = detail;
            statusCode = statusName(level);
        }
    }

    /**
     * Sets as the most important status code in this session
     */
    public SessionStatus updateStatus(final int level, final String message, final String log, final boolean resetDescription) {
        // Unlike setStatus, this always replaces the main text, detail and code. The entry is
        // keyed by the lower-cased log tag, not "Core", and is written only when resetDescription
        // is set. It returns this so calls can be chained.
        statusCode = statusName(level);
        statusText = message;
        detailText = log;
        if (resetDescription) problems.putStatus(logCategory, message, level, log);
        return this;
    }

    /**
     * @return the status name: "error", "initializing", "ok" or "unknown"
     */
    public String getState() {
        // An "ok" code can be overridden by the lowest entry level. For example, an entry at level
        // 0 makes the state "error", and one at level 2 makes it "initializing".
        if (statusCode.equals("ok")) {
            int minStatus = this.problems.minLevel();
            if (minStatus < 4) return statusName(minStatus);
        }
        return statusCode;
    }

    /**
     * @return the most important status message in this session
     */
    public String getCoreMessage() {
        String message;
        if (problems == null) {
            message = "";
        } else {
            StatusEntry entry = problems.getStatus("Core");
            // An empty string, not null, is returned when no Core entry exists.
            message = (entry == null) ? "" : entry.text;
        }
        return message;
    }

    /**
     * Merges in the status items of another status.
     */
    public SessionStatus addProblem(final StreamStatus incomming) {
        // The other status's entries are merged into this one, and this is returned so calls can
        // be chained.
        this.problems.merge(incomming);
        return this;
    }
}
