package prirono;

/**
 * The engine's log: entries with a level (5 ERROR ... 100 UNIMPORTANT) and a category tag go to
 * the diagnostic sink.
 */
public final class EngineLog {
    /**
     * One sink for the whole process; every method of this class forwards to it.
     */
    private static final DiagnosticSink sink = new LogDispatcher();

    private EngineLog() {
    }

    public static void logInfo(Object message, int level, String category) {
        sink.logEvent(message, null, level, category);
    }

    public static void log(String message, int level, String category) {
        sink.logEvent(message, null, level, category);
    }

    /** Logs a value or a throwable with its description. */
    public static void log(Object value, String description, int level, String category) {
        sink.logEvent(value, description, level, category);
    }

    public static void logDebug(String message, String category) {
        // Debug entries always take level 20.
        sink.logEvent(message, null, 20, category);
    }

    public static void logError(Object value, String description, String category) {
        // Errors always take level 5, the ERROR level.
        sink.logEvent(value, description, 5, category);
    }

    /** Logs a message with its description as they are. */
    public static void logRaw(String message, String description, int level, String category) {
        sink.logEvent(message, description, level, category);
    }

    public static void flushLog() {
        sink.flush();
    }

    /**
     * The config is merged into the sink's settings; no listener is kept.
     */
    public static void addListener(LogConfig config) {
        sink.applyConfig(config);
    }

    /** Takes the settings and the clock of the started engine. */
    public static void start(SessionContext app) {
        sink.configure(app);
    }
}
