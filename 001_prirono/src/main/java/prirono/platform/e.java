/*
 * Android binding: measures elapsed time with System.nanoTime and formats a single thread's stack,
 * but offers no dump of all threads.
 */
package prirono.platform;

public final class e extends DefaultPlatform {
  private long lastNanos;
  private long startNanos;
  public e() {
    final long now=System.nanoTime();
    // A reading below 2^60 is used as is, while a larger one becomes the zero point. For example,
    // with now = 5,000,000,000, startNanos is 0 and elapsedMillis returns 5000 at that moment.
    startNanos=now<(1l<<60)?0:now;
  }
  public static String formatStackTrace(StackTraceElement[] stackTrace) {
    StringBuffer result = new StringBuffer(stackTrace.length*64);
    for(int i = 0; i<stackTrace.length; i++)
      result.append("\tat ").append(stackTrace[i]).append('\n');
    return result.toString();
  }
  @Override
  public String threadStackTrace(Thread t) {
    final StackTraceElement[] stackTrace = t.getStackTrace();
    final StringBuffer result = new StringBuffer();
    result.append("Stacktrace for thread: ").append(t.getName()).append('(').append(t.getId()).
      append(") in state ").append(t.getState()).
      append(" with (Java) priority ").append(t.getPriority()).append('\n');
    return result.append(formatStackTrace(stackTrace)).toString();
  }
  /** Returns the current time measurement - which does not necessarily correspond to the wall clock. */
  @Override
  public long elapsedMillis() {
    // Stores the raw nanosecond difference so describeTiming can show the last reading beside a
    // fresh one.
    return (lastNanos=System.nanoTime()-startNanos)/1000000L;
  }
  @Override
  public String dumpAllThreads() {
    return null;
  }
  @Override
  public String describeTiming() {
    return "System.nanoTime(last="+lastNanos+",now="+(System.nanoTime()-startNanos)+")";
  }
}
