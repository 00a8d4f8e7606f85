package prirono;

/**
 * Receiver of log events and log configuration.
 */
public interface DiagnosticSink
{
	/**
	 * oldTag is the category tag as passed by callers.
	 */
	public void logEvent(Object subject, String message, int level, String oldTag);
	public void applyConfig(LogConfig config);
	public void configure(SessionContext connection);
	public void flush();
}
