/*
 * Starts a TcpConnectRequest if its executor is still open. It arms the stop action for 180000 ms
 * (three minutes), records the start timestamp, then runs the onStart callback once and clears it.
 */
package prirono;

public class ScheduledTimeoutTask implements Runnable
{
    final TcpConnectRequest owner;

    ScheduledTimeoutTask(final TcpConnectRequest owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!TcpConnectRequest.getExecutor(owner).isClosed()) {
            TcpConnectRequest.getExecutor(owner).context.component.scheduleDelayed(180000L, TcpConnectRequest.getStopAction(owner));
            TcpConnectRequest.setStartTime(owner, TcpConnectRequest.getExecutor(owner).context.component.getTimestamp());
            TcpConnectRequest.getOnStart(owner).run();
            TcpConnectRequest.setOnStart(owner, null);
        }
    }
}
