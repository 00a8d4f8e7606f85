/*
 * Binds to runtimes that expose java.lang.management. The memory and collector beans are captured
 * once in a static initializer and shared with JdkStatsProvider, which getStatsProvider returns
 * only when the memory bean works. Time comes from System.nanoTime relative to a start point fixed
 * at construction. Thread dumps are built from the thread bean's info for every live thread.
 */
package prirono.platform;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.List;

import prirono.SettingsSource;

/** Supports the JDK 1.5 platform and above. */
public /*open*/ class f extends DefaultPlatform {
  /*package*/ static final MemoryMXBean memoryBean;
  /**
   * Never null after class initialization; it is empty when the memory bean is missing or
   * disabled, which gives JdkStatsProvider six slots.
   */
  static GarbageCollectorMXBean gcBeans[];
  private long lastNanos;
  private long startNanos;

  @Override
  public final String threadStackTrace(Thread t) {
    final StackTraceElement[] stackTrace = t.getStackTrace();
    final StringBuffer result = new StringBuffer();
    result.append("Stacktrace for thread: ").append(t.getName()).append('(').append(t.getId()).
      append(") in state ").append(t.getState()).
      append(" with (Java) priority ").append(t.getPriority()).append('\n');
    return result.append(formatStackTrace(stackTrace)).toString();
  }

  static {
    MemoryMXBean mb=ManagementFactory.getMemoryMXBean();
    if(mb==null)
      prirono.EngineLog.logInfo("Could not load memorymxbean",5,"JDK15");
    else
      try {
        // Probing once here means a runtime that rejects non-heap queries is detected before any
        // statistics are read.
        mb.getNonHeapMemoryUsage();// This is to test that it works at all
      } catch (UnsupportedOperationException ex) {
        prirono.EngineLog.logInfo("memorymxbean threw UnsupportedOperationException. It is disabled.",5,"JDK15");
        mb=null;
      }
    memoryBean=mb;
    List<GarbageCollectorMXBean> gcBeans=null;
    // Collector beans are only fetched when memory statistics are usable.
    if(memoryBean!=null)
      gcBeans=ManagementFactory.getGarbageCollectorMXBeans();
    if(gcBeans==null)
      f.gcBeans=new GarbageCollectorMXBean[0];
    else {
      f.gcBeans=new GarbageCollectorMXBean[gcBeans.size()];
      gcBeans.toArray(f.gcBeans);
    }
  }
  public f() {
    final long now=System.nanoTime();
    // Readings under 2^60 are kept unshifted, and larger ones are measured from construction,
    // which is the zero point elapsedMillis relies on.
    startNanos=now<(1l<<60)?0:now;
  }

  private static String formatThreadInfos(ThreadInfo[] allThreads) {
    final StringBuffer result = new StringBuffer();
    // getThreadInfo yields null for threads that ended after their ids were taken, so those
    // entries are skipped.
    for(int i = 0; i<allThreads.length; i++)
      if(allThreads[i]!=null)
        result.append(formatThreadInfo(allThreads[i]));
    return result.toString();
  }

  @Override
  public final SettingsSource getStatsProvider() {
    return memoryBean==null?null:new JdkStatsProvider();
  }

  public static String formatThreadInfo(ThreadInfo t) {
    final StringBuffer result = new StringBuffer();
    result.append("Thread: ").append(t.getThreadName()).append('(').append(t.getThreadId()).append(")\n");
    result.append(" Waiting for: ").append(t.getLockName()).append(" owned by ").append(t.getLockOwnerName()).
      append('(').append(t.getLockOwnerId()).append(")\n");
    result.append(" State: ").append(t.getThreadState()).append('\n');
    result.append(" Stacktrace:\n").append(formatStackTrace(t.getStackTrace())).append('\n');
    return result.toString();
  }

  public static String formatStackTrace(StackTraceElement[] stackTrace) {
    // Presizes for about 64 characters per frame.
    StringBuffer result = new StringBuffer(stackTrace.length*64);
    for(int i = 0; i<stackTrace.length; i++)
      result.append("\tat ").append(stackTrace[i]).append('\n');
    return result.toString();
  }
  @Override
  public final String dumpAllThreads() {
    final ThreadMXBean bean = ManagementFactory.getThreadMXBean();
    // Integer.MAX_VALUE asks for the full stack depth of every thread.
    return formatThreadInfos(bean.getThreadInfo(bean.getAllThreadIds(),Integer.MAX_VALUE));
  }
  /** Returns the current time measurement - which does not necessarily correspond to the wall clock. */
  @Override
  public final long elapsedMillis() {
    // Keeps the raw nanosecond difference for describeTiming; the millisecond result truncates, so
    // 1,999,999 ns reads as 1.
    return (lastNanos=System.nanoTime()-startNanos)/1000000L;
  }
  /** Returns a description of the timing source and its latest readings. */
  @Override
  public final String describeTiming() {
    return "System.nanoTime(last="+lastNanos+",now="+(System.nanoTime()-startNanos)+")";
  }
}
