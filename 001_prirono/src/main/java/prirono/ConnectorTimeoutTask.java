/*
 * Runnable run on a connect timeout: it logs that the request's executor is stopped, then fails
 * that executor with code 40132.
 */
package prirono;

/**
 * Runnable that stops the connector.
 */

public class ConnectorTimeoutTask implements Runnable {
    @Override
    public void run() {
        EngineLog.logInfo("TcpConnectorLimiter stops " + TcpConnectRequest.getExecutor(limiter) + " due to timeout", 15, "TCPConLimt");
        TcpConnectRequest.getExecutor(limiter).failWithCode(40132);
    }

    ConnectorTimeoutTask(TcpConnectRequest limiter) {
        this.limiter = limiter;
    }

    final TcpConnectRequest limiter;
}
