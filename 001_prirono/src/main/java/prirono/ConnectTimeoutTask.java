package prirono;

// Schedules the connect timeout unless the executor is already closed.

public class ConnectTimeoutTask implements Runnable {

    final TcpConnectRequest connector;

    @Override
    public void run() {
         if(!TcpConnectRequest.getExecutor(connector).isClosed()) {
                      
             EngineLog.logInfo("TcpConnectorLimiter schedules a timeout for " + TcpConnectRequest.getExecutor(connector), 15, "TCPConLimt");
             // The deadline is the request's start time plus 2000 ms; a start of 10000 gives
             // 12000. The request's stop action is scheduled with priority 0.
             TcpConnectRequest.getExecutor(connector).context.component.scheduleWithPriority(TcpConnectRequest.getStartTime(connector) + 2000L, 0, TcpConnectRequest.getStopAction(connector));   
         }
    }

    ConnectTimeoutTask(TcpConnectRequest connector) {
        super();
        this.connector = connector;
    }
}
