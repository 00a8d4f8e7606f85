package prirono.platform;

import prirono.TcpSocketFactory;
import prirono.DatagramSocketFactory;
import prirono.QuantityFormatter;
import prirono.SettingsSource;
import prirono.TaskContext;
import prirono.Wrappable;
import prirono.io.AbstractTextAppender;
import prirono.io.CharBuilder;
import prirono.xml.XmlNode;

/** Facade to all classes that are dependent on the java.* package abstraction level.
* The tasks handled are those parts of the platform that are dependent on the runtime/java-version combination.
  */
public final class Diagnostics {
  /**
   * Resolved once when this class loads; a failed binding makes every method here unusable.
   */
  private static final Platform platform=PlatformLoader.getPlatform();
  /** Describes the current runtime statistics. */
  public static String describeStatus() {
    final CharBuilder result=new CharBuilder();
    result.appendCharRaw('[');
    final SettingsSource settings=prirono.platform2.PlatformRegistry.getPlatform().getSettings();
    // A settings source with no entries is left out entirely.
    if(settings!=null&&settings.getPort()>0) {
      result.appendString(settings.getHost()).appendChar('.');
      result.appendString(settings.getHostAt(0)).appendChar('=');
      // Only the first entry of the settings source is shown.
      result.appendString(QuantityFormatter.format(settings.getLongDefault(0),(int)settings.getLongAt(0)));
      result.appendString(" | ");
    }
    final SettingsSource jdkstat=platform.getStatsProvider();
    if(jdkstat==null)
      result.appendObject(platform);
    else {
      result.appendString(jdkstat.getHost());
      String concatToken=": ";
      for (int i=0,len=jdkstat.getPort();i<len;i++) {
        final String key;
        if((key=jdkstat.getHostAt(i))!=null) {
          final long prop=jdkstat.getLongAt(i);
          // Entries whose format code has bit 18 set are hidden from the summary.
          if((prop&(1l<<18))==0) {
            final long val=jdkstat.getLongDefault(i);
            // Long.MIN_VALUE marks a value that could not be read, so the entry is left out.
            if(val!=Long.MIN_VALUE) {
              result.appendString(concatToken).appendString(key).appendChar('=');
              result.appendString(QuantityFormatter.format(val,(int)prop));
              // The separator after the host is a colon; later entries are separated by commas.
              concatToken=", ";
            }
          }
        }
      }
    }
    result.appendString("]");
    return result.toString();
  }
  /** Reports an error when it occurs internally in the runtime.
   * @param d The target for the error reporting.
   * @param t The error that occurred. */
  public static void reportError(AbstractTextAppender d,Throwable t) {
    platform.reportError(d,t);
  }
  /** Returns the current time measurement - which does not necessarily correspond to the wall clock. */
  public static long elapsedMillis() {
    return platform.elapsedMillis();
  }
  public static Wrappable wrap(Wrappable r) {
    return platform.wrap(r);
  }
  /**
   * Returns the argument unchanged.
   */
  public static String passThrough(String s) {
    return s;
  }
  public static String threadStackTrace(Thread t) {
    return platform.threadStackTrace(t);
  }
  /** Creates a datagram socket factory, or returns null if not supported. */
  public static DatagramSocketFactory createConnection(XmlNode o,int reusableBufferSize) {
    return platform.createConnection(o,reusableBufferSize);
  }
  public static String dumpAllThreads() {
    return platform.dumpAllThreads();
  }
  /** Returns a channel factory, or null if none is available. */
  public static TcpSocketFactory createScheduler() {
    return platform.createScheduler();
  }
  /** Returns a shared stub runnable; the name is not used. */
  public static Runnable createNamedRunnable(String name) {
    return platform.createNamedRunnable(name);
  }
  /** Returns a description of the timing source available for this runtime. 
   * @return A textual for instance "System.currentTimeMillis()" */
  public static String describeTiming() {
    return platform.describeTiming();
  }
  /** Called by each worker thread of {@code context} as it starts; the bindings keep no per-thread state. */
  public static void threadStarted(TaskContext context) {
  }
}
