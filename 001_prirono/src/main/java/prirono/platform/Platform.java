package prirono.platform;

import prirono.TcpSocketFactory;
import prirono.DatagramSocketFactory;
import prirono.OctoTask;
import prirono.SettingsSource;
import prirono.Wrappable;
import prirono.io.AbstractTextAppender;
import prirono.io.Runnables;
import prirono.xml.XmlNode;

/** Supports the varying implementations that depend on the java platform. */
public abstract class Platform {
  /** Returns the current time measurement - which does not necessarily correspond to the wall clock. */
  public long elapsedMillis() {
    // Wall-clock time here, so values can jump when the system clock is changed; subclasses
    // override this.
    return System.currentTimeMillis();
  }
  public final Wrappable wrap(Wrappable r) {
    // Always returns null and cannot be overridden.
    return null;
  }
  /** Returns a channel factory, or null if none is available. */
  public TcpSocketFactory createScheduler() {
    return null;
  }
  /** Returns a shared stub runnable; the name is not used. */
  public final Runnable createNamedRunnable(String name) {
    // Same shared instance for every call, whatever the name.
    return Runnables.NO_OP_CLOSURE;
  }
  public String threadStackTrace(Thread t) {
    return null;
  }
  /** Returns the runtime statistics or null if no statistics can be gathered. */
  public SettingsSource getStatsProvider() {
    return null;
  }
  public String dumpAllThreads() {
    return OctoTask.dumpPools();
  }
  /** Reports an error when it occurs internally in the runtime.
   * @param dest The target for the error reporting.
   * @param t The error that occurred. */
  abstract public void reportError(AbstractTextAppender dest, Throwable t);
  /** Creates a datagram socket factory, or returns null if not supported. */
  public DatagramSocketFactory createConnection(XmlNode o, int reusableBufferSize) {
    return null;
  }
  public String describeTiming() {
    return "System.currentTimeMillis()";
  }
}
