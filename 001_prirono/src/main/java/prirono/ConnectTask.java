package prirono;

public class ConnectTask implements Runnable {

  final ConnectOperation connectOp;
  private final ConnectingStream stream;

  ConnectTask(final ConnectOperation connectOp, final ConnectingStream stream){
    this.connectOp= connectOp;
    this.stream= stream;
  }

  /** Pass a {@link ChildShutdown} for the stream and its attachment to the socket of the connect operation. */
  @Override
  public void run() {
    // The attachment is read when the task runs, not when it is created.
    connectOp.socket.onResult(ChildShutdown.create(stream, stream.getPayload()));
  }
}
