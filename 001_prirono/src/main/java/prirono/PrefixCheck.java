package prirono;

/**
 * While the dispatcher is active and prefixes can be drained, fail the dispatcher with a status code.
 */
final public class PrefixCheck implements Runnable {
  final StreamPrefixDispatcher dispatcher;

  @Override
  public void run() {
    // Does nothing for an inactive dispatcher. It fails with 40120 only when draining with true
    // returns non-null.
    if (dispatcher.isOpen() && StreamPrefixDispatcher.takeRegistrations(dispatcher, true)!=null) {
      StreamPrefixDispatcher.shutdownDispatcher(dispatcher, 40120);
    }
  }

  public PrefixCheck(StreamPrefixDispatcher dispatcher){
    this.dispatcher= dispatcher;
  }
}
