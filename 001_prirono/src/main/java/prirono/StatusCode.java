/*
 * Shared shutdown reasons, built once when the class loads.
 */
package prirono;

public final class StatusCode
{

  public static final ShutdownReason OK = StatusFactory.reasonByCode(40001);
  public static final ShutdownReason INTERNAL_ERROR = StatusFactory.reasonByCode(40025);
  public static final ShutdownReason TIMEOUT = StatusHint.suggestStatus(504, StatusFactory.reasonByCode(40105));

  public static ShutdownReason fromCode(int status)
  {
    // Only 40001 and 40004 map to a reason; every other code, 40025 included, gives null, so
    // callers must check for it.
    switch (status) {
      case 40001:
        return OK;
      case 40004:
        return ChildShutdown.STOP;
      default:
        return null;
    }
  }
}
