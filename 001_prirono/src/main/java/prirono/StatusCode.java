package prirono;

public final class StatusCode
{

  public static final ShutdownReason OK = StatusFactory.of(40001);
  public static final ShutdownReason INTERNAL_ERROR = StatusFactory.of(40025);
  public static final ShutdownReason TIMEOUT = StatusHint.suggestStatus(504, StatusFactory.of(40105));

  /**
   * Maps only 40001 and 40004 to shared instances; any other code gives null.
   */
  public static ShutdownReason fromCode(int status)
  {
    switch (status) {
      case 40001:
        return OK;
      case 40004:
        return ChildShutdown.STOP_CALLED;
      default:
        return null;
    }
  }
}
