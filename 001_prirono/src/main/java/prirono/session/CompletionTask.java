/*
 * Finishes a probe. If the probe session has closed, it replies to the callback with the probe
 * result; otherwise it reports closure through SessionStatus if the owning session is ready.
 */
package prirono.session;

public class CompletionTask implements Runnable {
  
  final BaseStreamSession owner;
  private final ProbeSession request;
  private final ProbeReplyListener callback;
  private final String source;

  @Override
  public void run() {
    // If neither condition holds, nothing is sent, so this run gives the callback no reply.
    if (request.isClosed()) {
      callback.onReply(request.getProbeResult());
    } else if (owner.isReady()) {
      SessionStatus.reportClosed(owner, null, source, callback);
    }
  }
 
  CompletionTask(BaseStreamSession baseStreamSession, ProbeSession probeSession, ProbeReplyListener probeReplyListener,
      String s) {
    owner = baseStreamSession;
    request = probeSession;
    callback = probeReplyListener;
    source = s;
  }
}
